/*
 * Hides the soft keyboard using the focused view's window token, or the decor view's when nothing
 * has focus.
 */
package com.bs.sepay.tools;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**软键盘*/
public class InputMethodUtils {

	//隐藏软键盘
	public static void hide(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
