/*
 * A title-less white loading dialog built in code: a spinning ProgressBar followed by a text label
 * in one horizontal row with 20 dp padding. setText changes the label while the dialog is up.
 */
package com.bs.sepay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的进度框
 */
public class FlippingLoadingDialog extends Dialog {
	private TextView mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context);
		// requestWindowFeature has to run before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		mText = new TextView(context);
		mText.setTextColor(Color.DKGRAY);
		mText.setPadding(padding, 0, 0, 0);
		mText.setText(text);
		layout.addView(mText);

		setContentView(layout);
		// Touching outside does not dismiss the dialog; the back key still cancels it.
		setCanceledOnTouchOutside(false);
	}

	public void setText(String text) {
		mText.setText(text);
	}
}
