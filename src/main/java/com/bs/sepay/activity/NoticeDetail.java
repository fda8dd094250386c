/*
 * Shows one notice from intent extras: its title goes in a custom title bar and its content is
 * rendered from HTML. onCreate must request the custom title before setContentView, then getdata
 * reads the extras before getid uses them to fill the views. noticedetail() separately posts the
 * notice id, user code, token and session cookie, then replaces the text or reacts to the returned
 * state.
 */
package com.bs.sepay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetail extends BaseActivity{
	public TextView titlename,noticedetail;
	private String noticetitle,noticecontent;
	private Button backview;
	private View backlayout,fitcheck;
	private String noticeid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires a window feature to be requested before content is added, so this call
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.noticedetail_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout);
		getdata();
		getid();
		setlistener();
	}
	public void getdata(){
		// Reads the extras without a null check, so starting this screen without extras throws.
		Bundle bundle = this.getIntent().getExtras();
		noticeid = bundle.getString("noticeid");
        noticetitle = bundle.getString("title");
        noticecontent = bundle.getString("noticedetail");
	}
	public void noticedetail() {
		FinalHttp fh = new FinalHttp();
		AjaxParams ajp = new AjaxParams();
		ajp.put("noticeid", noticeid);
		ajp.put("userid", sepayApplication.student.getUsercode());
		ajp.put("token", Tools.getToken(this));
		// Sends the session id stored at login as a JSESSIONID cookie so the server ties the
		// request to that session.
		fh.addHeader("Cookie", "JSESSIONID="+sepayApplication.sessionid);
		fh.post(Tools.url("userbilldata/noticedetail.do"), ajp, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				JSONObject obj;
				try {
					obj = new JSONObject(t.toString());
					// String.valueOf accepts the state as either a number or a string; obj.get
					// throws JSONException if the key is missing.
					String state = String.valueOf(obj.get("state"));
					String msg = String.valueOf(obj.get("msg"));
	                if(state.equals("1")){
                      JSONArray dataArray = obj.getJSONArray("data");
                      // Only the first data element is used; blank content shows the nonotice text
                      // instead of an empty view.
                      if(Tools.isNullStr(String.valueOf(dataArray.getJSONObject(0).get("F_CONTENT")))){
                    	  noticedetail.setText(R.string.nonotice);
                      }else{
                    	  Spanned  text =  Html.fromHtml(String.valueOf(dataArray.getJSONObject(0).get("F_CONTENT"))) ;
                    	  noticedetail.setText(text);
                      }
	                } else if(state.equals("2")){
	                	sepayApplication.showShortToast(R.string.nonoticecontent);
	                	finish();
	                }else if(state.equals("0")){
	                	Tools.OffLinesendBroascast(NoticeDetail.this);
		                 Tools.deleteUserBuffer(NoticeDetail.this);
		                 sepayApplication.showShortToast(R.string.login_relogin);
	                }
				} catch (JSONException e) {
					sepayApplication.showShortToast(R.string.toast_hint4);
					e.printStackTrace();
				}
				// Runs after both success and parse failure, so the dialog is closed either way.
				dismissLoadingDialog();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				sepayApplication.showShortToast(R.string.checklongtime);
				dismissLoadingDialog();
			}
		});
	}
	public void getid(){
		noticedetail = (TextView)findViewById(R.id.noticedetail);
		 // Shows the content passed in the extras right away, before any server reply.
		 Spanned  text =  Html.fromHtml(noticecontent) ;
		 noticedetail.setText(text);
		 titlename = (TextView)findViewById(R.id.titlename);
		 titlename.setTextSize(14);
		 titlename.setText(noticetitle);
		 titlename.setVisibility(View.VISIBLE);
		 titlename.setTextColor(Color.WHITE);
		 backview = (Button)findViewById(R.id.backview);
		 backview.setVisibility(View.VISIBLE);
		 backlayout = findViewById(R.id.backlayout);
		 backlayout.setVisibility(View.VISIBLE);
		 fitcheck = findViewById(R.id.fircheck);
		 fitcheck.setVisibility(View.VISIBLE);
	}
    public void setlistener(){
    	// Making the layout focusable lets it take focus before its click handler runs.
    	backlayout.setFocusable(true);
    	backlayout.setFocusableInTouchMode(true);
    	backlayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	backview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
}
