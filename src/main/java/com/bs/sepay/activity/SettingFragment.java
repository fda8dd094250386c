/*
 * A settings tab. onCreateView inflates the layout and keeps the application object, then getIds
 * binds four table rows and gives each one a click action. The version row clears ifhomeupdate and
 * runs an Update on a new thread. The advice, about-us and settings rows each start their own
 * activity with an Intent.
 */
package com.bs.sepay.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.update.Update;

/**
 * 设置
 * */
public class SettingFragment extends Fragment {

	private TableRow setting;
	private TableRow advice;
	private TableRow aboutus;
	private TableRow versionupdate;
	private SEPAYApplication sepayApplication;
	private View settingLayout;
	private TableRow introduction;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The application is stored here because the version-update click reads it and hands it to
		// Update.
		sepayApplication = (SEPAYApplication) getActivity().getApplication();
		settingLayout = inflater.inflate(R.layout.setting_layout, container,
				false);
		// getIds searches inside settingLayout, so it can only run after the inflate above.
		getIds(inflater);
		return settingLayout;
	}

	public void getIds(LayoutInflater inflater) {
		this.versionupdate = (TableRow) this.settingLayout
				.findViewById(R.id.setting_versionupdate_tablerow);
		this.advice = (TableRow) this.settingLayout
				.findViewById(R.id.setting_advice_tablerow);
		this.aboutus = (TableRow) this.settingLayout
				.findViewById(R.id.setting_aboutus_tablerow);
		this.setting = (TableRow) this.settingLayout
				.findViewById(R.id.setting_setting_tablerow);
		this.versionupdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before the Update is built, so that run sees false.
				sepayApplication.ifhomeupdate = false;
				Update update = new Update(getActivity(), sepayApplication);
				// Update is run as a Runnable on its own thread, which keeps its work off the main
				// thread.
				new Thread(update).start();
			}
		});

		this.advice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingAdvice.class);
				startActivity(intent);
			}
		});

		this.aboutus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingAboutus.class);
				startActivity(intent);
			}
		});

		this.setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SettingSetting.class);
				startActivity(intent);
			}
		});
	}
}
