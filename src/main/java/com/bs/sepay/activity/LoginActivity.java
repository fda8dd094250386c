/*
 * Runs the login screen, either logging in automatically with stored credentials or showing a
 * form. In onCreate, a stored token other than "0" that also passes checkToken() starts
 * loginMethod straight away without laying out the form, and loginway marks that automatic
 * attempt. Otherwise initOthers builds the form: it fetches the school list, lets the user pick a
 * school in SchoolActivity through startActivityForResult, and loginPost checks the fields before
 * calling loginMethod. A successful reply fills the shared sepayApplication student and session
 * fields, saves the credentials through Tools.updateUserBuffer, opens SepaymainActivity and
 * finishes. A failed automatic attempt falls back to the form through ifLoginway.
 */
package com.bs.sepay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.AbstractWeibo;
import cn.sharesdk.framework.WeiboActionListener;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.base.NetWorkUtils;
import com.bs.sepay.entity.SchoolBean;
import com.bs.sepay.tools.EncryptionByMD5;
import com.bs.sepay.tools.InputMethodUtils;
import com.bs.sepay.tools.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalDb;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;

public class LoginActivity extends BaseActivity implements WeiboActionListener, Handler.Callback, View.OnClickListener {
	/**
	 * School returned by SchoolActivity; it stays null until the user picks one, which makes
	 * loginPost refuse to log in.
	 */
	private SchoolBean mSchoolBean;
	/**
	 * Replaced by a fresh list on each getSchools call and filled asynchronously, so it can still
	 * be empty when the picker opens.
	 */
	private List<SchoolBean> schoolList;
	/**
	 * True only while an automatic login with stored credentials is in flight; failure handlers
	 * use it to decide whether to build the form.
	 */
	private boolean loginway;
	private String newpasuser;
	private String newpaspsword;
	private final static int SCHOOL_CHOICE_REQUEST = 1;
	/** 学校返回码 */
	public static final int SCHOOL_CHOICE_RESULT = 2;
	/** 学校选择 */
	public static final String SCHOOL_CHOICE_NAME = "school_name";
	public static final String SCHOOL_NAME_LIST = "school_name_list";
	@ViewInject(id = R.id.login_activity_Account)
	TextView accountView;
	@ViewInject(id = R.id.login_activity_Password)
	TextView pwdView;
	@ViewInject(id = R.id.schoolname)
	TextView schoolname;
	@ViewInject(click = "LoginClick", id = R.id.login_activity_login)
	Button loginButton;
	FinalDb db;
	/**
	 * School name kept for the success callback, which saves it with the other credentials.
	 */
	public String schooln;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginway = false;
		// A stored token of "0" goes straight to the form; any other token still has to pass
		// checkToken() before the stored credentials are reused.
		if (!Tools.getToken(this).equals("0")) {
			if (checkToken()) {
				loginway = true;
				loginMethod(Tools.getSchoolname(this), Tools.getSchool(this), Tools.getUsercode(this),
						Tools.getPwd(this));
			} else {
				setContentView(R.layout.login_activity);
				initOthers();
			}
		} else {
			setContentView(R.layout.login_activity);
			initOthers();
		}

	}

	public void initOthers() {
		getWindow().setBackgroundDrawableResource(R.drawable.login_background);
		getSchools();
		getid();
		mylistener();
	}

	public void getid() {
		pwdView.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void mylistener() {
		schoolname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SchoolActivity.class);
				Bundle mBundle = new Bundle();
				// The list is passed as it stands, so if the school request has not returned yet
				// the picker receives an empty list.
				mBundle.putParcelableArrayList(SCHOOL_NAME_LIST, (ArrayList) schoolList);
				intent.putExtras(mBundle);
				startActivityForResult(intent, SCHOOL_CHOICE_REQUEST);
			}
		});
	}

	/**
	 * Checks both fields before returning, so both error hints can show at once instead of
	 * stopping at the first blank field.
	 */
	private Boolean CheckForm() {

		Boolean isPass = true;

		// 校验用户名
		if (Tools.isNullStr(accountView.getText().toString())) {
			accountView.setError(getString(R.string.login_login_hint1));
			isPass = false;
		}

		// 校验密码
		if (Tools.isNullStr(pwdView.getText().toString())) {
			pwdView.setError(getString(R.string.login_login_hint2));
			isPass = false;
		}

		return isPass;

	}

	public void LoginClick(View v) {
		InputMethodUtils.hide(this);
		// With no connection, the form is not validated and no request is sent.
		if (mNetWorkUtils.getConnectState() == NetWorkUtils.NetWorkState.NONE) {
			sepayApplication.showShortToast(R.string.toast_hint1);
		} else {
			if (CheckForm()) {

				loginPost();
			}

		}
	}

	public void CheckCodeClick(View v) {
	}

	public void loginMethod(final String schoolname, String school, final String name, String pwd) {
		showLoadingDialog(getString(R.string.loading_dialog_hint2));
		FinalHttp fh = new FinalHttp();
		AjaxParams ajp = new AjaxParams();
		ajp.put("school", school);
		// The application-wide school code and name are set before the request is sent, so they
		// stay set even when the login fails.
		sepayApplication.schoolcode = school;
		sepayApplication.schoolname = schoolname;
		ajp.put("usercode", name);
		ajp.put("password", pwd);
		schooln = schoolname;
		fh.post(Tools.url("androidlogin/login.do"), ajp, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONArray array = new JSONArray(t.toString());
					// only the first entry of the response is used
					int i = 0;
					// Only the first element of the reply is read; an empty array skips both
					// branches, so there is no toast and no navigation.
					if (i < array.length()) {
						String token = array.getJSONObject(i).getString("token");
						// The token values "error" and "islock" mean a rejected login: an
						// automatic attempt rebuilds the form with a re-login toast, and a manual
						// one only shows a toast.
						if (token.equals("error") || token.equals("islock")) {
							dismissLoadingDialog();
							if (loginway) {
								sepayApplication.showShortToast(R.string.login_relogin);
								ifLoginway();
							} else {
								sepayApplication.showShortToast(R.string.toast_hint3);
							}
						} else {
							String sessionid = array.getJSONObject(i).getString("sessionid");
							sepayApplication.sessionid = sessionid;
							String user = array.getJSONObject(i).getString("F_USER_CODE");
							sepayApplication.student.setUsercode(array.getJSONObject(i).getString("F_USER_CODE"));
							sepayApplication.student.setUsername(array.getJSONObject(i).getString("F_USER_NAME"));
							sepayApplication.student.setIdcode(array.getJSONObject(i).getString("F_IDCODE"));
							sepayApplication.student.setClassname(array.getJSONObject(i).getString("CLASSNAME"));
							sepayApplication.student.setTechnicalname(array.getJSONObject(i).getString("TECHNICALNAME"));
							sepayApplication.student
									.setDepartmentname(array.getJSONObject(i).getString("DEPARTMENTNAME"));
							sepayApplication.student.setRegdate(array.getJSONObject(i).getString("F_REG_DATE"));
							sepayApplication.student.setQuitdate(array.getJSONObject(i).getString("F_QUIT_DATE"));
							sepayApplication.student.setEmail(array.getJSONObject(i).getString("F_EMAIL"));
							sepayApplication.student.setMobile(array.getJSONObject(i).getString("F_MOBILE"));
							sepayApplication.student.setAddress(array.getJSONObject(i).getString("F_ADDRESS"));
							sepayApplication.student.setF_isdeduct(array.getJSONObject(i).getString("F_ISDEDUCT"));
							sepayApplication.ifstoppay = array.getJSONObject(i).getString("F_BACKFIELD5");
							sepayApplication.stoppaydate = array.getJSONObject(i).getString("F_BACKFIELD3");
							sepayApplication.stopreasonone = array.getJSONObject(i).getString("F_BACKFIELD6");
							sepayApplication.stopreasontwo = array.getJSONObject(i).getString("F_BACKFIELD4");
							sepayApplication.todaydate = array.getJSONObject(i).getString("todaydate");
							sepayApplication.agreebook = array.getJSONObject(i).getString("agreebook");
							// The password saved for the next automatic login is the one from the
							// reply (F_PWD), not the text typed into the form.
							String pwd = array.getJSONObject(i).getString("F_PWD");
							String school = array.getJSONObject(i).getString("F_AREACODE");
							// Saves the user code, token, password and school code from the reply,
							// plus the school name from schooln, which onCreate reads back for the
							// next automatic login.
							Tools.updateUserBuffer(LoginActivity.this, user, token, pwd, school, schooln);
							dismissLoadingDialog();
							Intent intent = new Intent(LoginActivity.this, SepaymainActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("iflogin", "1");
							intent.putExtras(bundle);
							startActivity(intent);
							// Finishing removes the login screen from the back stack once the main
							// screen opens.
							finish();
						}

					}

				} catch (JSONException e) {
					sepayApplication.showShortToast(R.string.toast_hint4);
					if (loginway) {
						ifLoginway();
					}
					dismissLoadingDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				dismissLoadingDialog();
				sepayApplication.showShortToast(R.string.toast_hint2);
				if (loginway) {
					ifLoginway();
				}
			}

		});

	}

	/**
	 * The automatic path never called setContentView, so this builds the form and its listeners
	 * before clearing the flag.
	 */
	public void ifLoginway() {
		setContentView(R.layout.login_activity);
		initOthers();
		loginway = false;
	}

	private void loginPost() {
		String username = accountView.getText().toString().trim();
		String schoolcode = "";
		// Placeholder name; unless a school has been picked it stays, and the check below blocks
		// the login.
		String schoolname = "请选择学校";
		if (mSchoolBean != null) {
			schoolcode = mSchoolBean.getSchoolcode();
			schoolname = mSchoolBean.getSchoolname();
		}
		// The trimmed password is passed through EncryptionByMD5.generatePassword before it is
		// sent.
		String pwd = EncryptionByMD5.generatePassword(pwdView.getText().toString().trim());
		// Any school name containing the placeholder text is rejected, including the default when
		// no school was chosen.
		if (schoolname.contains("请选择")) {
			sepayApplication.showShortToast("请选择学校！");
		} else {
			loginMethod(schoolname, schoolcode, username, pwd);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onCancel(AbstractWeibo arg0, int arg1) {

	}

	@Override
	public void onComplete(AbstractWeibo arg0, int arg1, HashMap<String, Object> arg2) {

	}

	@Override
	public void onError(AbstractWeibo arg0, int arg1, Throwable arg2) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message unhandled here.
		return false;
	}

	private void getSchools() {
		schoolList = new ArrayList<>();
		FinalHttp fh = new FinalHttp();
		AjaxParams ajp = new AjaxParams();
		fh.post(Tools.url("getschools/getschools.do"), ajp, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				try {
					JSONArray array = new JSONArray(t.toString());
					// An empty reply leaves the current list and the cached buffer unchanged.
					if (array.length() > 0) {
						schoolList.clear();
						for (int i = 0; i < array.length(); i++) {
							String code = array.getJSONObject(i).getString("F_ORG_CODE");
							String name = array.getJSONObject(i).getString("F_ORG_NAME");
							schoolList.add(new SchoolBean(name, code));
						}
						// Caches the fetched list through Tools.setSchoolBuffer after it has been
						// rebuilt.
						Tools.setSchoolBuffer(schoolList, LoginActivity.this);
					}
				} catch (JSONException e) {
					if (loginway) {
						ifLoginway();
					}
					sepayApplication.showShortToast(R.string.toast_hint4);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (loginway) {
					ifLoginway();
				}
				sepayApplication.showShortToast(R.string.toast_hint4);
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉返回事件按钮
		boolean flag = true;
		// Only the first back press, with repeat count 0, is consumed here and exits the app
		// through sepayApplication; repeats and other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			sepayApplication.exit(this);
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reacts only to this screen's picker request answered with SCHOOL_CHOICE_RESULT; data is
		// then read without a null check.
		if (requestCode == SCHOOL_CHOICE_REQUEST && resultCode == SCHOOL_CHOICE_RESULT) {
			mSchoolBean = (SchoolBean) data.getSerializableExtra(SCHOOL_CHOICE_NAME);
			schoolname.setText(mSchoolBean.getSchoolname());
		}
	}
}
