/*
 * On any broadcast it receives, finishes every activity listed in ActivityController and then
 * opens the login screen.
 */
package com.bs.sepay.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bs.sepay.activity.LoginActivity;
import com.bs.sepay.tools.ActivityController;

/**
 * 强制下线：关闭所有界面，打开登录界面
 */
public class OffLineReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ActivityController.finishAll();
		Intent login = new Intent(context, LoginActivity.class);
		// NEW_TASK is needed because the receiver's context need not be an activity.
		login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(login);
	}
}
