/*
 * A screen for sending feedback text. getViews binds the input and buttons and blocks the enter
 * key in the editor. setOnclick then wires the submit button and two back controls, so onCreate
 * must call them in that order after setContentView. Submitting disables the button, checks the
 * trimmed text locally, and posts it with user code, school, username and token, plus the session
 * cookie, to setting/advice.do. A reply whose state is "1" closes the screen; any other parsed
 * state broadcasts offline, clears the user cache and asks the user to log in again.
 */
package com.bs.sepay.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见和建议
 * 
 */
public class SettingAdvice extends BaseActivity {

	private Button button;
	private EditText advice;
	private View backlayout;
	private Button backview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advice);
		// getViews must run before setOnclick, because the listeners are attached to the fields
		// that getViews fills.
		getViews();
		setOnclick();
	}

	public void getViews() {
		this.button = (Button) findViewById(R.id.setting_advice_button);
		this.advice = (EditText) findViewById(R.id.setting_advice_advice);
		this.backview = (Button) findViewById(R.id.backview);
		// 禁用回车键
		advice.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Only a key event carrying KEYCODE_ENTER is consumed. When event is null, as some
				// editor action buttons send it, false is returned and the default handling
				// applies.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				} else {
					return false;
				}
			}
		});
	}

	public void setOnclick() {
		this.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clickability is turned off first so a second tap cannot send another request
				// while one is pending. Each rejecting branch, the JSON error path and the failure
				// callback turn it back on.
				button.setClickable(false);
				String advicestr = advice.getText().toString().trim();
				// The check is case-sensitive and matches substrings. For example, "please update
				// it" is refused, while "Update it" passes.
				if (advicestr.contains("insert") || advicestr.contains("update")
						|| advicestr.contains("drop") || advicestr.contains("truncate")
						|| advicestr.contains("delete")) {
					sepayApplication.showShortToast("您输入的意见中含有敏感词汇，请修改！");
					button.setClickable(true);
				} else if (advicestr.equals("") || advicestr == null) {
					sepayApplication.showShortToast("输入意见不得为空！");
					button.setClickable(true);
				} else {
					FinalHttp fh = new FinalHttp();
					AjaxParams ajp = new AjaxParams();
					ajp.put("usercode", Tools.getUsercode(SettingAdvice.this));
					ajp.put("school", Tools.getSchool(SettingAdvice.this));
					ajp.put("advice", advicestr);
					ajp.put("username", sepayApplication.student.getUsername());
					ajp.put("token", Tools.getToken(SettingAdvice.this));
					// 将sessionid加入到http请求头中,以在服务器中取出
					fh.addHeader(
							"Cookie",
							"JSESSIONID="
									+ sepayApplication.sessionid);
					fh.post(Tools.url("setting/advice.do"), ajp,
							new AjaxCallBack<Object>() {

								@Override
								public void onStart() {
								}

								@Override
								public void onSuccess(Object t) {
									try {
										JSONObject obj = new JSONObject(
												t.toString());
										// The state is turned into a string before comparing, so
										// both a numeric 1 and a string "1" in the reply count as
										// success.
										String state = String.valueOf(obj
												.get("state"));
										String.valueOf(obj.get("msg"));
										if (state.equals("1")) {
											sepayApplication.showShortToast("提交成功！");
											onBackPressed();
										} else {
											// Any state other than "1" is handled as a lost login.
											// The button is not re-enabled on this path.
											Tools.OffLinesendBroascast(SettingAdvice.this);
											Tools.deleteUserBuffer(SettingAdvice.this);
											sepayApplication
													.showShortToast(R.string.login_relogin);
										}
									} catch (JSONException e) {
										// This is reached when the body is not JSON or has no
										// "state" key, because JSONObject.get throws when the key
										// is absent.
										sepayApplication.showShortToast("网络出现异常！请重新登录！");
										button.setClickable(true);
										e.printStackTrace();
									}
								}

								@Override
								public void onFailure(Throwable t, String strMsg) {
									sepayApplication.showShortToast("连接服务器出错，提交失败！");
									button.setClickable(true);
								}
							});
				}
			}
		});
		this.backview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The editor's window token tells the input manager which window's keyboard to
				// dismiss before the screen closes.
				imm.hideSoftInputFromWindow(advice.getWindowToken(), 0);
				onBackPressed();
			}
		});
		this.backlayout = this.findViewById(R.id.backlayout);
		this.backlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(advice.getWindowToken(), 0);
				onBackPressed();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key closes the screen, and returning true consumes
		// it. Repeats and all other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
