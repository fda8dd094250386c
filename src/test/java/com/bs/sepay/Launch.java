/*
 * Resolves the launcher activity declared for the app's own package and builds it with a
 * MAIN/LAUNCHER intent, as the system does. It then prints the server address, the screen's class,
 * every visible text view with its hint, and the SCHOOL_BUFFER preferences. It asserts nothing;
 * its output is meant to be read. It does not extend Harness and starts no server of its own, so
 * it needs a server already running at the chosen address.
 */
package com.bs.sepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the manifest's launcher the way the host does and prints what its screen shows (README: the start). */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // The fixed local address is used only when no address was passed in, so one given from
        // outside takes priority.
        if (System.getProperty("sepay.server") == null) {
            System.setProperty("sepay.server", "http://127.0.0.1:9081");
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        // asSubclass throws ClassCastException if the resolved launcher class is not an Activity.
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, main).setup().get();
        // 50 rounds of idle followed by a 20 ms sleep give network answers about one second of
        // real time. idle() never moves the clock, so delayed tasks such as timers do not fire.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("server: " + System.getProperty("sepay.server"));
        System.out.println("screen: " + type.getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        // Mode 0 is Context.MODE_PRIVATE. This prints whatever the launch wrote to that
        // preferences file.
        System.out.println("schools: " + activity.getSharedPreferences("SCHOOL_BUFFER", 0).getAll());
    }

    /**
     * Walks the tree depth first. A view that is not VISIBLE is skipped together with its whole
     * subtree, and each level indents by two spaces. A text view's hint is printed only when it is
     * not null.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + " \"" + text.getText() + "\""
                    + (text.getHint() == null ? "" : " hint \"" + text.getHint() + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
