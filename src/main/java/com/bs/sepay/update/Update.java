/*
 * Asks the server for the latest version. If its versionCode is higher than the installed one, it
 * offers a dialog that opens the download URL. The silent home-screen mode is read from the
 * application once, at construction; in that mode the up-to-date and failure toasts are skipped. A
 * state other than "1", any parse error or a network failure all lead to failed().
 */
package com.bs.sepay.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 检查新版本：首页静默检查，设置页手动检查
 */
public class Update implements Runnable {
	private Activity activity;
	private SEPAYApplication sepayApplication;
	private boolean ifhomeupdate;// true为首页的静默检查

	public Update(Activity activity, SEPAYApplication sepayApplication) {
		this.activity = activity;
		this.sepayApplication = sepayApplication;
		// Any value other than TRUE, including null, means a manual check.
		this.ifhomeupdate = Boolean.TRUE.equals(sepayApplication.ifhomeupdate);
	}

	@Override
	public void run() {
		FinalHttp fh = new FinalHttp();
		fh.post(Tools.url("update/update.do"), new AjaxParams(), new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					// String.valueOf accepts the state as a number or a string, so 1 and "1" both
					// pass.
					String state = String.valueOf(obj.get("state"));
					if (!state.equals("1")) {
						failed();
						return;
					}
					JSONObject data = obj.getJSONObject("data");
					// A textual code works too: " 12 " parses to 12. A non-number lands in the
					// catch and failed().
					int versionCode = Integer.parseInt(String.valueOf(data.get("versionCode")).trim());
					String versionName = String.valueOf(data.get("versionName"));
					String url = String.valueOf(data.get("url"));
					int curVersionCode = sepayApplication.getPackageInfo().versionCode;
					if (versionCode > curVersionCode) {
						showUpdateDialog(versionName, url);
					} else if (!ifhomeupdate) {
						sepayApplication.showShortToast("当前已是最新版本！");
					}
				} catch (Exception e) {
					e.printStackTrace();
					failed();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				failed();
			}
		});
	}

	private void showUpdateDialog(String versionName, final String url) {
		// The response can arrive after the activity has closed; no dialog is shown then.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle("发现新版本")
				.setMessage("最新版本：" + versionName + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						activity.startActivity(intent);
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void failed() {
		if (!ifhomeupdate) {
			sepayApplication.showShortToast(R.string.checklongtime);
		}
	}
}
