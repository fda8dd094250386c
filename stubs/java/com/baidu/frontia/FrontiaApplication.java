// Stand-in for the Baidu Frontia push-service SDK (not served by any registry): only the
// application base class this app extends; it adds nothing to android.app.Application.
package com.baidu.frontia;

import android.app.Application;

public class FrontiaApplication extends Application {
}
