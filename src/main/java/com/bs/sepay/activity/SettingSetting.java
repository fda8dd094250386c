/*
 * Shows the settings layout. Both the back button and the backlayout view close the screen through
 * onBackPressed.
 */
package com.bs.sepay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;

public class SettingSetting extends BaseActivity {
   private  Button button;
   private View backlayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_setting);
		getViews();
	}
	public void getViews(){
		this.button = (Button)findViewById(R.id.backview);
		this.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// A tap anywhere on the backlayout view has the same effect as the back button.
		this.backlayout=this.findViewById(R.id.backlayout);
		this.backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
	}
}
