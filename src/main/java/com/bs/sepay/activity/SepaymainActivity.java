/*
 * Hosts three tab fragments in one content container, switched from a bottom bar, and exits only
 * on a double back press. setTabSelection resets every tab's icon and colour and hides every
 * existing fragment. It then shows or lazily adds the chosen fragment in one transaction, so only
 * one fragment is visible at a time. Fragments are kept in fields and looked up again by tag after
 * recreation, so they are reused rather than added twice. The second back press within INTERVAL ms
 * stops the notice-rotation callbacks and kills the process.
 */
package com.bs.sepay.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;

public class SepaymainActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Largest gap in milliseconds between two back presses that still exits.
	 */
	private static final int INTERVAL = 2000;
	private ImageView personbutton;
	private TextView sepaid,payneeded;
	private TextView titlename;
	public static Button backbtn;
	public static View backlayout;
	private Sepaidfragment sepaidfragment;
	private PersonnalActivity personnalactivity;
	private SettingFragment settingFragment;
	private Unpaidexpendfragment unpaidexpendfragment;
	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always just shows the toast.
	 */
	private long mExitTime;
	private View contactsLayout/* 各布局选择组件 */, newsLayout, messageLayout;
	private View settingLayout;
	private ImageView contactsImage/* 各布局选择器图片 */, newsImage;
	private ImageView settingImage;
	private TextView contactsText/* 各布局选择器文字 */, newsText, messageText;
	private TextView settingText;
	private FragmentTransaction transaction;
	private FragmentManager fragmentManager;
	public String ifexit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				(R.layout.title_layout));
		initViews();
		fragmentManager = getFragmentManager();
		// 界面重建时取回系统恢复的Fragment，不再重复添加
		sepaidfragment = (Sepaidfragment) fragmentManager.findFragmentByTag("sepaid");
		unpaidexpendfragment = (Unpaidexpendfragment) fragmentManager.findFragmentByTag("unpaid");
		settingFragment = (SettingFragment) fragmentManager.findFragmentByTag("setting");
		// Tab 1 is always selected on create, also after recreation; fragments found by tag are
		// then shown or hidden instead of added again.
		setTabSelection(1);
	}

	/**
	 * 初始化界面组件
	 */
	private void initViews() {
		// 底部导航栏按键初始化
		contactsLayout = findViewById(R.id.contacts_layout);
		newsLayout = findViewById(R.id.news_layout);
		settingLayout = findViewById(R.id.setting_layout);
		contactsImage = (ImageView) findViewById(R.id.contacts_image);
		settingImage = (ImageView) findViewById(R.id.setting_image);
		contactsText = (TextView) findViewById(R.id.contacts_text);
		newsImage = (ImageView) findViewById(R.id.news_image);
		newsText = (TextView) findViewById(R.id.news_text);
		settingText = (TextView) findViewById(R.id.setting_text);
		contactsLayout.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
	}

	/**
	 * 底部导航栏按键的点击处理
	 */
	@Override
	public void onClick(View v) {
		// 黑灰色：#82858b 橙色:#f7804b
		switch (v.getId()) {
		// Ids map to indices: contacts to 1 (paid bills), news to 5, setting to 3.
		case R.id.contacts_layout:
			setTabSelection(1);
			break;
		case R.id.news_layout:
			setTabSelection(5);
			break;
		case R.id.setting_layout:
			setTabSelection(3);
			break;
		case R.id.sepaid:
			setTabSelection(4);
			break;
		case R.id.payneeded:
			setTabSelection(5);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。 1表示已支付，
	 * 5表示零花消费,3表示设置
	 */
	private void setTabSelection(int index) {
		clearSelection();
		// Each selection uses a fresh transaction, which is committed at the end of the method.
		transaction = fragmentManager.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);
		switch (index) {
		// Selected tabs get the colour rgb(247,128,75).
		case 1:
			// 当点击了已支付tab时，改变控件的图片和文字颜色
			contactsImage.setImageResource(R.drawable.sepaid_selected);
			contactsText.setTextColor(Color.rgb(247, 128, 75));
			if (sepaidfragment == null) {
				// 如果SepaidFragment为空，则创建一个并添加到界面上
				sepaidfragment = new Sepaidfragment();
				transaction.add(R.id.content, sepaidfragment, "sepaid");
			} else {
				// 如果SepaidFragment不为空，则直接将它显示出来
				transaction.show(sepaidfragment);
			}
			ifexit="1";
			break;
		case 3:
			settingImage.setImageResource(R.drawable.setting_selected);
			settingText.setTextColor(Color.rgb(247, 128, 75));
			if (settingFragment == null) {
				// 如果SettingFragment为空，则创建一个并添加到界面上
				settingFragment = new SettingFragment();
				transaction.add(R.id.content, settingFragment, "setting");
			} else {
				// 如果SettingFragment不为空，则直接将它显示出来
				transaction.show(settingFragment);
			}
			ifexit="1";
			break;
		case 5:
			newsImage.setImageResource(R.drawable.unpay_selected);
			newsText.setTextColor(Color.rgb(247, 128, 75));
			if (unpaidexpendfragment == null) {
				// 如果unpaidexpendfragment为空，则创建一个并添加到界面上
				unpaidexpendfragment = new Unpaidexpendfragment();
				transaction.add(R.id.content, unpaidexpendfragment, "unpaid");
			} else {
				// 如果unpaidexpendfragment不为空，则直接将它显示出来
				transaction.show(unpaidexpendfragment);
			}
			ifexit="1";
			break;
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		contactsImage.setImageResource(R.drawable.sepaid_unselected);
		contactsText.setTextColor(Color.parseColor("#82858b"));
		newsImage.setImageResource(R.drawable.unpay_unselected);
		newsText.setTextColor(Color.parseColor("#82858b"));
		settingImage.setImageResource(R.drawable.setting_unselected);
		settingText.setTextColor(Color.parseColor("#82858b"));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (sepaidfragment != null) {
			transaction.hide(sepaidfragment);
		}
		if (unpaidexpendfragment != null) {
			transaction.hide(unpaidexpendfragment);
		}
		if (settingFragment != null) {
			transaction.hide(settingFragment);
		}
	}

	/**
	 * @param keyCode
	 * @param event
	 * @return 处理手机的退出按钮这块内容
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK                   
		        && event.getRepeatCount() == 0) {    
		    // Example: presses at 10000 and 11500 ms exit, since the gap is 1500. Presses at 10000
		    // and 12500 only show the toast again and reset mExitTime.
		    if (System.currentTimeMillis() - mExitTime > INTERVAL) {
		    	sepayApplication.showShortToast(R.string.toast_hint6);
		         mExitTime = System.currentTimeMillis();  
		     } else { 	
		    	// The flags guard removeCallbacks, because each handler is set only after its
		    	// fragment has started its loop; sepaidHandler stays null until freshnotice has
		    	// run.
		    	if(sepayApplication.unpaystart){
		    	sepayApplication.unpaidHandler.removeCallbacks(sepayApplication.unpaidRunnable);
		    	}
		    	if(sepayApplication.sepaystart){
		    	sepayApplication.sepaidHandler.removeCallbacks(sepayApplication.sepaidRunnable);
		    	}
		    	finish(); 
		    	android.os.Process.killProcess(android.os.Process.myPid());
		        System.exit(0);
		         
		     }
		     // The back key is consumed in both branches, so the default back behaviour never runs
		     // for it.
		     return true;
		 }
		return super.onKeyDown(keyCode, event);
	}

}
