/*
 * Shows the student's name and address and lets the address be edited. Creating the view finds the
 * widgets, then fetches the student record from the server. That fetch fills namestr and
 * addressstr and copies them into the fields when present. The button compares the field with
 * addressstr, rejects an unchanged or empty value, and otherwise posts the new address with the
 * user code, school, token and session cookie. A reply with state "1" leaves the screen; any other
 * state is handled as a lost login.
 */
package com.bs.sepay.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//information modify
public class PersonalInformation extends Fragment {
	protected SEPAYApplication sepayApplication;
	private View newsLayout;
	private TextView name;
	private EditText address;
	private EditText phonenumber;
	private Button button;
	/**
	 * namestr and addressstr hold the server's values and are the baseline the click handler
	 * compares against; they stay null until the fetch returns.
	 */
	private String namestr;
	private String addressstr;
	private String phonenumberstr;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		sepayApplication = (SEPAYApplication) this.getActivity().getApplication();
		newsLayout = inflater.inflate(R.layout.personalinformation, container, false);
		getViews();
		// Runs before setOnclick, but the reply arrives later, so a tap in between sees addressstr
		// still null.
		getInfors();
		setOnclick();
		return newsLayout;
	}
	public void getViews() {
		button = (Button) newsLayout.findViewById(R.id.modify_information_btn);
		name=(TextView)newsLayout.findViewById(R.id.modify_name);
		address=(EditText)newsLayout.findViewById(R.id.modify_address);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public void getInfors(){
		FinalHttp fh = new FinalHttp();
		AjaxParams ajp = new AjaxParams();
		ajp.put("username",Tools.getUsercode(getActivity()));
		ajp.put("school",Tools.getSchool(getActivity()));
		ajp.put("token",Tools.getToken(getActivity()));
		fh.addHeader("Cookie","JSESSIONID="+sepayApplication.sessionid);
		fh.post(Tools.url("studentinformation/selectStudentInformation.do"),ajp, new AjaxCallBack<Object>(){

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
						JSONArray array = obj.getJSONArray("data");
						// If data holds several entries, the last one wins; with none, both
						// strings keep their earlier values.
						for(int i=0; i<array.length();i++){
							namestr= array.getJSONObject(i).getString("F_USER_NAME");
							addressstr=array.getJSONObject(i).getString("F_ADDRESS");
						}
						// Empty text and the literal "null" are skipped so the field is never
						// overwritten with "null".
						if(namestr!=null && namestr.length()!=0 && !namestr.equals("null")){
							name.setText(namestr);
						}
						if(addressstr!=null && addressstr.length()!=0 && !addressstr.equals("null")){
							address.setText(addressstr);
						}
					}else{
						// Any state other than "1" is treated as an expired login: an offline
						// broadcast goes out, cached user data is deleted and a relogin toast is
						// shown.
						Tools.OffLinesendBroascast(sepayApplication);
						Tools.deleteUserBuffer(sepayApplication);
						sepayApplication.showShortToast(R.string.login_relogin);
					}	
				} catch (JSONException e) {
					sepayApplication.showShortToast("连接服务器出错，信息初始化失败！");
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				sepayApplication.showShortToast("连接服务器出错，信息初始化失败！");
			}
		});
		
	}
	
	public void setOnclick() {
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				button.setClickable(false);
				// Example: with "North Road" fetched and left untouched, this branch refuses the
				// tap. If the fetch has not returned, addressstr is null and equals is false, so
				// an empty field falls to the next check.
				if(address.getText().toString().equals(addressstr)){
					sepayApplication.showShortToast("没有改变任何值！");
					button.setClickable(true);
				}else{
					if(address.getText().toString().length()==0){
						sepayApplication.showShortToast("修改值不能为空！");
						button.setClickable(true);
					}else{
						FinalHttp fh = new FinalHttp();
						AjaxParams ajp = new AjaxParams();
						ajp.put("user",Tools.getUsercode(getActivity()));
						ajp.put("address",address.getText().toString());
						ajp.put("school",Tools.getSchool(getActivity()));
						ajp.put("token",Tools.getToken(getActivity()));
						fh.addHeader("Cookie","JSESSIONID="+sepayApplication.sessionid);
						fh.post(Tools.url("modifyinfor/information.do"),ajp, new AjaxCallBack<Object>(){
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
										sepayApplication.showShortToast("修改完成！");
										if(getActivity()!=null){//用户已离开本界面时不再返回
											getActivity().onBackPressed();
										}
									}else{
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
								// A transport failure only re-enables the button, with no message.
								button.setClickable(true);
							}
						});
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
