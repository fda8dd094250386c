/*
 * Shows the logged-in student's profile fields and opens one of three editing fragments
 * (information, password, email) in the personal_content container when its table row is clicked.
 * Each fragment is pushed onto the back stack, and the header title is changed to match. onCreate
 * runs getIds to look up views and attach listeners, then setInformations fills the text views
 * from the application's student object. The logout dialog clears stored user data and finishes
 * the tracked activities before opening the login screen. It also empties the application's bill
 * lists and stops either polling runnable whose start flag is set.
 */
package com.bs.sepay.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.ActivityController;
import com.bs.sepay.tools.Tools;

public class PersonnalActivity extends BaseActivity{
	/**
	 * Static, so the header button and title belong to the class rather than to one instance;
	 * titlename is rewritten by each row click handler below.
	 */
	public static Button backbtn;										//头img按键
	public static TextView titlename;										//标头
	private View backlayout;
	private Button loginout;											//登出

	private FragmentManager fragmentmanager;							//fragment管理
	private PersonalInformation personalinformation;					//个人信息
	private PersonalPassword personalpassword;							//修改密码
	private PersonalEmail personalemail;								//邮箱

	private TableRow information;										//按钮
	private TableRow password;
	private TableRow email;
	private TextView name;
	private TextView regdate;
	private TextView classname;
	private TextView department;
	private TextView technical;
	private TextView usercode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_layout);
		fragmentmanager = getFragmentManager();
		// getIds must run before setInformations, because it assigns the text views that
		// setInformations writes into; in the other order those fields would still be null and
		// setText would throw.
		getIds();
		setInformations(sepayApplication);
	}
	/**
	 * 设置用户基础信息
	 * @param application
	 */
	private void setInformations(SEPAYApplication application) {
		// A field is shown only when it is non-null, non-empty and not the four-letter text
		// "null", which is treated like a missing value; otherwise the view keeps whatever text
		// the layout gives it. The same three-part test is repeated for each of the six fields.
		if(application.student.getUsername()!= null && application.student.getUsername().length()!=0 && !application.student.getUsername().equals("null")){
			name.setText(application.student.getUsername());
		}
		if(application.student.getRegdate() != null && application.student.getRegdate().length()!=0&& !application.student.getRegdate().equals("null")){
			regdate.setText(application.student.getRegdate());
		}
		if(application.student.getClassname() != null && application.student.getClassname().length()!=0&& !application.student.getClassname().equals("null")){
			classname.setText(application.student.getClassname());
		}
		if(application.student.getDepartmentname() != null && application.student.getDepartmentname().length()!=0&& !application.student.getDepartmentname().equals("null")){
			department.setText(application.student.getDepartmentname());
		}
		if(application.student.getTechnicalname() != null && application.student.getTechnicalname().length()!=0&& !application.student.getTechnicalname().equals("null")){
			technical.setText(application.student.getTechnicalname());
		}
		if(application.student.getUsercode() != null && application.student.getUsercode().length()!=0&& !application.student.getUsercode().equals("null")){
			usercode.setText(application.student.getUsercode());
		}
	}

	/**
	 * 获取控件
	 */
	public void getIds(){

		// Clicking anywhere on the root view hides the soft keyboard, using the clicked view's
		// window token to identify the window.
		findViewById(R.id.personal_rootview).setOnClickListener(new OnClickListener() {		//点击隐藏软件盘

			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		titlename = (TextView) findViewById(R.id.personal_titlename);

		backbtn= (Button) findViewById(R.id.personal_backview);									//返回
		backbtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// onBackPressed first pops the latest fragment transaction if the back stack has
				// one, and otherwise finishes the activity; the keyboard is then hidden.
				PersonnalActivity.this.onBackPressed();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		// A larger clickable area around the back button that does the same thing as the button;
		// making it focusable lets it take focus away from an input field.
		backlayout = findViewById(R.id.personal_backlayout);									//返回大图层
		backlayout.setFocusable(true);
		backlayout.setFocusableInTouchMode(true);
		backlayout.setVisibility(View.VISIBLE);
		backlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PersonnalActivity.this.onBackPressed();									//调用菜单的返回键
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});

		information = (TableRow) findViewById(R.id.personal_information_tablerow);
		password = (TableRow) findViewById(R.id.personal_password_tablerow);
		email = (TableRow) findViewById(R.id.personal_email_tablerow);
		loginout = (Button) findViewById(R.id.login_out);

		name = (TextView) findViewById(R.id.personal_name);
		regdate = (TextView) findViewById(R.id.personal_number);
		classname = (TextView) findViewById(R.id.personal_classname);
		department = (TextView) findViewById(R.id.personal_department);
		technical = (TextView) findViewById(R.id.personal_technical);
		usercode = (TextView) findViewById(R.id.personal_usercode);

		/**  功能按键内容   **/
		information.setOnClickListener(new OnClickListener() {					//修改个人信息

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = fragmentmanager.beginTransaction();
				// The first click creates and adds the fragment. Later clicks remove the current
				// instance and add a new one in the same transaction, so the form always starts
				// fresh. Each click pushes another "personalinformation" entry. Popping an entry
				// reverses its whole transaction, so after two clicks one back press removes the
				// new instance and re-adds the earlier one.
				if(personalinformation==null){
					personalinformation=new PersonalInformation();
					ft.add(R.id.personal_content, personalinformation);
					ft.addToBackStack("personalinformation");					//加到返回栈
					titlename.setText(R.string.personal_modify_information);
				}else{
					ft.remove(personalinformation);								//清除原有的
					personalinformation=new PersonalInformation();
					ft.add(R.id.personal_content, personalinformation);			//重新添加
					ft.addToBackStack("personalinformation");
					titlename.setText(R.string.personal_modify_information);
				}
				// commit only schedules the transaction, so the fragment is attached after this
				// handler returns. The title text has already been set.
				ft.commit();
			}
		});

		// Same create-or-replace pattern as the information row, using the password fragment and
		// the "personalpassword" back stack name.
		password.setOnClickListener(new OnClickListener() {						//修改密码

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = fragmentmanager.beginTransaction();
				if(personalpassword==null){
					personalpassword=new PersonalPassword();
					ft.add(R.id.personal_content, personalpassword);
					ft.addToBackStack("personalpassword");					//加到返回栈
					titlename.setText(R.string.personal_modify_password);
				}else{
					ft.remove(personalpassword);								//清除原有的
					personalpassword=new PersonalPassword();
					ft.add(R.id.personal_content, personalpassword);			//重新添加
					ft.addToBackStack("personalpassword");
					titlename.setText(R.string.personal_modify_password);
				}
				ft.commit();
			}
		});

		// Same create-or-replace pattern again, for the email fragment and the "personalemail"
		// back stack name.
		email.setOnClickListener(new OnClickListener() {					//修改邮箱

			@Override
			public void onClick(View v) {
				FragmentTransaction ft = fragmentmanager.beginTransaction();
				if(personalemail==null){
					personalemail=new PersonalEmail();
					ft.add(R.id.personal_content, personalemail);
					ft.addToBackStack("personalemail");					//加到返回栈
					titlename.setText(R.string.personal_modify_email);
				}else{
					ft.remove(personalemail);								//清除原有的
					personalemail=new PersonalEmail();
					ft.add(R.id.personal_content, personalemail);			//重新添加
					ft.addToBackStack("personalemail");
					titlename.setText(R.string.personal_modify_email);
				}
				ft.commit();
			}
		});

		loginout.setOnClickListener(new OnClickListener() {					//退出登陆

			@Override
			public void onClick(View v) {
				// The application's dialog method shows the logout layout and returns its Window,
				// and both buttons are found in it. Cancel then closes the dialog through the
				// application's dialog field, which must refer to the dialog just shown.
				Window window = sepayApplication.dialog(PersonnalActivity.this, R.layout.loginout_dialog);
				TextView cancel =  (TextView) window.findViewById(R.id.loginout_cancel);
				TextView exit =  (TextView) window.findViewById(R.id.exit);
				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						sepayApplication.dialog.cancel();
					}
				});
				exit.setOnClickListener(new OnClickListener() {					//退出

					@Override
					public void onClick(View v) {
						// Stored user data is deleted first, then every activity tracked by
						// ActivityController is finished, then the login screen is started. The
						// in-memory bill lists are cleared after that, still within this same
						// click.
						Tools.deleteUserBuffer(PersonnalActivity.this);				//清除用户数据
						ActivityController.finishAll();
						Intent intent = new Intent(PersonnalActivity.this,LoginActivity.class);
						startActivity(intent);
						sepayApplication.paybillBeans.clear();
						sepayApplication.detailBeans.clear();
						sepayApplication.checkedUnPaybillBeans.clear();
						sepayApplication.unPaybillBeans.clear();
						// Each polling runnable is removed from its handler only while its start
						// flag is set, and the flag is reset to false to record that it is
						// stopped.
						if(sepayApplication.unpaystart){
							sepayApplication.unpaidHandler.removeCallbacks(sepayApplication.unpaidRunnable);
							sepayApplication.unpaystart = false;
						}
						if(sepayApplication.sepaystart){
							sepayApplication.sepaidHandler.removeCallbacks(sepayApplication.sepaidRunnable);
							sepayApplication.sepaystart = false;
						}
					}
				});
			}
		});
	}

}
