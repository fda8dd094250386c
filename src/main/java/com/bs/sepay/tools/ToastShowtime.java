/*
 * Shows short or long toasts for a stored context. ToastShowtime is an ordinary void method, not a
 * constructor.
 */
package com.bs.sepay.tools;

import android.content.Context;
import android.widget.Toast;

/**显示toast*/
public class ToastShowtime {
	private Context context;

	public ToastShowtime(Context context) {
		this.context = context;
	}

	//短时间显示
	public void ToastShowtime(String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	//长时间显示
	public void ToastLongtime(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
