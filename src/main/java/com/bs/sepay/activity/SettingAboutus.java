/*
 * Shows the installed package's versionName on an about screen, read through PackageManager. Both
 * the back button and the back layout call onBackPressed.
 */
package com.bs.sepay.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;

public class SettingAboutus extends BaseActivity {
	private Button button;
	private View backlayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_aboutus);
		// The back controls are wired before the version lookup, so they still work if the lookup
		// fails.
		getViews();
        try {  
            PackageManager pm = getPackageManager();  
            // 这里的0代表的是获得基本信息，1为获取所有信息则会多一些附加值，如具体的activity信息等  
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);  
            // 获取版本号信息  
            String version = pi.versionName;   
            TextView versionView=(TextView) findViewById(R.id.version);
            versionView.setText("当前版本号："+version);
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  

	}

	public void getViews(){
		button=(Button) findViewById(R.id.backview);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		backlayout=findViewById(R.id.backlayout);
		backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
	}

}
