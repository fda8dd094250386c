/*
 * Changes the signed-in user's password and then forces a fresh login. The click handler hashes
 * the typed old password with EncryptionByMD5 and compares it with the value Tools.getPwd returns.
 * It then checks the new password for emptiness, spaces, length and a matching confirmation, each
 * failure re-enabling the button with a toast. Only the hashed new password is posted, together
 * with user code, school, token and session cookie. On state "1", cached user data is deleted,
 * ActivityController.finishAll is called and the login screen is started.
 */
package com.bs.sepay.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.ActivityController;
import com.bs.sepay.tools.EncryptionByMD5;
import com.bs.sepay.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

//password modify
public class PersonalPassword extends Fragment {
	protected SEPAYApplication sepayApplication;
	private View newsLayout;
	private EditText pwd;
	private EditText pwd2;
	private Button button;
	private EditText oldpwd;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sepayApplication = (SEPAYApplication) this.getActivity().getApplication();
		newsLayout = inflater.inflate(R.layout.personalpassword, container, false);
		getViews();
		setOnclick();
		return newsLayout;
	}
	public void getViews() {
		button = (Button) newsLayout.findViewById(R.id.modify_password_btn);
		oldpwd=(EditText)newsLayout.findViewById(R.id.modify_old_Password);
		pwd = (EditText) newsLayout.findViewById(R.id.modify_Password);
		pwd2 = (EditText) newsLayout.findViewById(R.id.modify_Password2);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void setOnclick() {
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Disabled at once so repeated taps cannot send duplicate requests.
				button.setClickable(false);
				// Trimmed before hashing, so stray spaces around the old password still match; the
				// stored value must be in the form generatePassword produces for the comparison to
				// succeed.
				String oldpwdstr=EncryptionByMD5.generatePassword(oldpwd.getText().toString().trim());
				if(!oldpwdstr.equals(Tools.getPwd(getActivity()))){
					sepayApplication.showShortToast("输入的密码与旧密码不一致！");
					button.setClickable(true);
				}else{
					if (pwd.getText().toString().length() == 0 || pwd.getText().toString()==null) {
							sepayApplication.showShortToast("输入密码不能为空！");
							button.setClickable(true);
					} else {
						// Any space is refused, including leading or trailing ones, since the new
						// password is hashed untrimmed below.
						if(pwd.getText().toString().contains(" ")){
							sepayApplication.showShortToast("密码中不允许存在空格！请重新输入！");
							button.setClickable(true);
						}else{                                      
							//首先判断密码是否为6-20位
							if(pwd.getText().toString().length()<=20 && pwd.getText().toString().length()>=6){
								// Length bounds are inclusive: "abc12" (5 characters) and a
								// 21-character entry get the length toast, while "abc123" passes
								// on to this confirmation check.
								if (!pwd.getText().toString().equals(pwd2.getText().toString())) {
										sepayApplication.showShortToast("两次密码输入不一致！请重新输入！");
										button.setClickable(true);
								} else {
										FinalHttp fh = new FinalHttp();
										AjaxParams ajp = new AjaxParams();
										ajp.put("user",Tools.getUsercode(getActivity()));
										// The server receives only this hash of the new password,
										// not its plain text.
										ajp.put("pwd",EncryptionByMD5.generatePassword(pwd.getText().toString()));
										ajp.put("school",Tools.getSchool(getActivity()));
										ajp.put("token",Tools.getToken(getActivity()));
										fh.addHeader("Cookie","JSESSIONID="+sepayApplication.sessionid);
										fh.post(Tools.url("modifyinfor/password.do"),ajp, new AjaxCallBack<Object>(){

											@Override
											public void onStart() {
												
											}
											@Override
											public void onSuccess(Object t) {
												try {
													JSONObject obj = new JSONObject(t.toString());
													String state = String.valueOf(obj.get("state"));
													// the response must carry a msg field
													String.valueOf(obj.get("msg"));
													if(state.equals("1")){
														sepayApplication.showShortToast("修改完成，请重新登录！");
														//先删除信息
														Tools.deleteUserBuffer(sepayApplication);
														//弹出所有界面
														ActivityController.finishAll();
														//进入登录界面
														Intent intent=new Intent(sepayApplication, LoginActivity.class);
														if(getActivity()!=null){//用户已离开本界面时，下次启动显示登录界面
															startActivity(intent);
														}
													}else{
														// Any state other than "1" is treated as an expired
														// login: an offline broadcast goes out, cached user
														// data is deleted and a relogin toast is shown.
														Tools.OffLinesendBroascast(sepayApplication);
														Tools.deleteUserBuffer(sepayApplication);
														sepayApplication.showShortToast(R.string.login_relogin);
													}
													
												} catch (JSONException e) {
													sepayApplication.showShortToast("修改失败！");
													button.setClickable(true);
													e.printStackTrace();
												}
												
											}

											@Override
											public void onFailure(Throwable t, String strMsg) {
												// A transport failure only re-enables the button,
												// with no message.
												button.setClickable(true);
											}
										});
								}
							}else{
								sepayApplication.showShortToast("密码长度必须在6到20位之间！请重新输入！");
								button.setClickable(true);
							}
						}
					}
				}
			}
		});
	}
	@Override
	public void onStop() {
		PersonnalActivity.backbtn.clearAnimation();
		// Restores the hosting activity's static back button and title before the fragment stops.
		PersonnalActivity.titlename.setText(R.string.personal);
		super.onStop();
	}
}
