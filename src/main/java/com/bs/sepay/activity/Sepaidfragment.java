/*
 * Shows the logged-in student's paid bills as a paged pull-to-refresh list, with a notice line
 * that rotates every 2 seconds. sepaidlist posts the user, page, school code and token to the
 * server. Its callback fills the application-wide lists paybillBeans and noticeBeans and then
 * refreshes the adapter and the pull state. A pull-down resets the page to 1, a pull-up advances
 * it, and a failed load steps it back. freshnotice puts a Runnable and a Handler on the
 * application object; they walk noticeBeans and keep noticeid current for the click handler.
 * onCreateView must call getid before setListener and init, because both use the views that getid
 * looks up.
 */
package com.bs.sepay.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.adapter.Paybilladater;
import com.bs.sepay.base.BaseFragment;
import com.bs.sepay.entity.NoticeBean;
import com.bs.sepay.entity.PaybillBean;
import com.bs.sepay.pullrefresh.ui.PullToRefreshBase;
import com.bs.sepay.pullrefresh.ui.PullToRefreshListView;
import com.bs.sepay.tools.Tools;
import com.bs.sepay.update.Update;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sepaidfragment extends BaseFragment implements
		View.OnClickListener {
	private View contactsLayout;
	private ListView mDisplay;
	private PullToRefreshListView mPullListView;
	/**
	 * Page number sent to the server. It starts at 1, is reset to 1 on pull-down, is incremented
	 * on pull-up, and is decremented again when that pull-up load fails.
	 */
	private int mCurPageIndex = 1;
	private TextView schoolname,professional,schoolnumber,studentname,notice,paid,payneeded,trytu;
	/**
	 * Total bill count read from the rows of the latest page. It is compared with the loaded count
	 * to decide whether more pages exist.
	 */
	int total=0;
	private BaseAdapter billAdapter=null;
	private PaybillBean data;
	private FragmentManager fragmentManager;
	private Boolean trylogin=true;
	/**
	 * Index into sepayApplication.noticeBeans of the notice on screen. The rotation Runnable
	 * advances it and sets it back to 0 when it passes the end of the list.
	 */
	private int noticeIndex=0;
	/**
	 * Id and rendered text of the notice on screen. The rotation handler sets noticeid to "" when
	 * there are no notices, so a click on the notice then does nothing.
	 */
	private String noticeid,noticecontent;
	private final int UPDATA_NOTICE=0;//表示调用handler时对应message的what属性
	public String noticedetail;
	private NoticeBean noticeBean;
	
	private View personlayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	fragmentManager = getFragmentManager();
        contactsLayout = inflater.inflate(R.layout.sepaidfragment_layout, container, false);
        getid();
        setListener();
        init();
        mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
        // The adapter is given the application-wide paybillBeans list. sepaidlist adds to and
        // clears that list in place, then calls notifyDataSetChanged.
        billAdapter = new Paybilladater(sepayApplication.paybillBeans, getActivity());
		mDisplay.setAdapter(billAdapter);
		
		freshnotice();
		
		sepayApplication.sepaidfragment=this;
		sepayApplication.ifhomeupdate=true;
		// Update is run as a Runnable on a new background thread each time this view is created.
		Update update=new Update(getActivity(), sepayApplication);
	    Thread t=new Thread(update);
	    t.start();
        
        return contactsLayout;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personlayout:
			Intent intent = new Intent(getActivity(), PersonnalActivity.class);
			startActivity(intent);
			break;
			
		case R.id.notice:
			// Only a notice id that Tools.isNullStr accepts as set opens the detail, with a
			// loading dialog; otherwise the click does nothing.
			if (!Tools.isNullStr(noticeid)) {
				showLoadingDialog(getString(R.string.loading_dialog_hint4));
				noticedetail(noticeid,noticecontent);
			} else if(Tools.isNullStr(noticeid)){
			
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Loads one page of bills. The same reply also replaces the notice list, so every page load
	 * refreshes the notices too.
	 */
	public void sepaidlist() {
		String userid = sepayApplication.student.getUsercode();
		FinalHttp fh = new FinalHttp();
		AjaxParams ajp = new AjaxParams();
		ajp.put("userid",userid);
		ajp.put("page",mCurPageIndex+"");
		ajp.put("schoolcode",sepayApplication.schoolcode);
		ajp.put("token",Tools.getToken(getActivity()));
		// The stored session id is sent as a cookie in addition to the token parameter.
		fh.addHeader("Cookie", "JSESSIONID="+sepayApplication.sessionid);
		fh.post(Tools.url("userbilldata/sepaiddatal.do"), ajp, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object response) {
				try {
					JSONObject obj = new JSONObject(response.toString());
					String state = String.valueOf(obj.get("state"));
					String msg=String.valueOf(obj.get("msg"));
					// On page 1 the list is cleared before the state check, so a rejected first
					// page leaves the list empty.
					if (mCurPageIndex ==1) {
						sepayApplication.paybillBeans.clear();
					}
					if (state.equals("1")) {
						JSONArray dataArray = obj.getJSONArray("data");
						JSONArray noticelist=obj.getJSONArray("data2");
						for (int i = 0; i < dataArray.length(); i++) {
							// TOTAL is read from every row and overwritten each time, so the value
							// from the last row of the page is the one used. An empty page keeps
							// the previous total.
							total = Integer.valueOf(String.valueOf(dataArray.getJSONObject(i).get("TOTAL")));
							data = new PaybillBean(
							String.valueOf(dataArray.getJSONObject(i).get("PAY_WAY")),//支付方式
							String.valueOf(dataArray.getJSONObject(i).get("paytotalmoney")),//支付总金额
							String.valueOf(dataArray.getJSONObject(i).get("F_ADDDATE")),//支付时间
							total,//表示总条目数
							String.valueOf(dataArray.getJSONObject(i).get("payNo")),//订单号
							String.valueOf(dataArray.getJSONObject(i).get("F_PARAMNAME"))//计费名称
							);
							sepayApplication.paybillBeans.add(data);
						}
						// The toast is shown only when the whole list is still empty after this
						// page is added.
						if(sepayApplication.paybillBeans.size()==0){
							sepayApplication.showShortToast(R.string.nonotice);
						}
						// Notices are replaced wholesale on every page load, not appended.
						sepayApplication.noticeBeans.clear();
						if(noticelist.length()>0){
							for(int i=0;i<noticelist.length();i++){
								int noticetotal = Integer.valueOf(String.valueOf(noticelist.getJSONObject(i).get("TOTAL")));
								noticeBean=new NoticeBean(
										String.valueOf(noticelist.getJSONObject(i).get("F_TITLE")),//提醒标题
										String.valueOf(noticelist.getJSONObject(i).get("F_TIME")),//提醒时间
										String.valueOf(noticelist.getJSONObject(i).get("F_NOTICEID")),//提醒id
										noticetotal
										);
								sepayApplication.noticeBeans.add(noticeBean);
							}
						}
						if(sepayApplication.noticeBeans.size()>0){
						// The first notice is shown at once. Its title is parsed as HTML, and
						// noticecontent keeps the rendered plain text, not the markup.
						Spanned text =Html.fromHtml(sepayApplication.noticeBeans.get(0).getTitle());
						notice.setText(text);
						noticeid=sepayApplication.noticeBeans.get(0).getNoticeid();
						noticecontent = String.valueOf(notice.getText());
						}else if(sepayApplication.noticeBeans.size()==0){
							notice.setText(R.string.nonoticeid);
						}
						
						billAdapter.notifyDataSetChanged();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// Example: with total 25 and 20 rows loaded, pull-up stays enabled; once
						// the next page brings the count to 25, it is turned off.
						if (sepayApplication.paybillBeans.size() >= total) {
							mPullListView.setHasMoreData(false);
						} else {
							mPullListView.setHasMoreData(true);
						}
					} else {
			 		    // Any state other than "1" is treated as a lost login: the app broadcasts
			 		    // going offline, deletes the cached user data and asks the user to log in
			 		    // again.
			 		    Tools.OffLinesendBroascast(getActivity());
			 		    Tools.deleteUserBuffer(getActivity());
			 		   sepayApplication.showShortToast(R.string.login_relogin);
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(true);
					}
				} catch (JSONException e) {
					if (mCurPageIndex > 1) {// 上拉加载失败：退回页码，下次上拉重新加载这一页
						mCurPageIndex--;
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(true);
					sepayApplication.showShortToast(R.string.toast_hint4);
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (mCurPageIndex > 1) {// 上拉加载失败：退回页码，下次上拉重新加载这一页
					mCurPageIndex--;
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(true);
				sepayApplication.showShortToast(R.string.checklongtime);
				// 所有情况包括无网
			}
		});
	}
	
	public void setListener() {
		this.mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-down empties the list and shows it empty before the request, so stale
				// rows never mix with page 1.
				mCurPageIndex = 1;
				sepayApplication.paybillBeans.clear();
				billAdapter.notifyDataSetChanged();
				sepaidlist();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is incremented before the request; the failure paths in sepaidlist undo
				// this.
				mCurPageIndex++;
				sepaidlist();
			}
		});
		schoolname.setText(sepayApplication.schoolname);
	    // The custom font is loaded from assets each time setListener runs.
	    Typeface tf = Typeface.createFromAsset(Sepaidfragment.this.getActivity().getAssets(), "fonts/STXINGKA.TTF");   
	    schoolname.setTypeface(tf);
		professional.setText(sepayApplication.student.getClassname());
		schoolnumber.setText(sepayApplication.student.getUsercode());
		studentname.setText(sepayApplication.student.getUsername());
	}
	
	public void init() {
		// Starts a refresh without any user gesture; this is how the first page gets loaded.
		mPullListView.doPullRefreshing(true,100);
	}
	private void getid() {
		mPullListView = (PullToRefreshListView) contactsLayout.findViewById(R.id.listview1);
		mDisplay = mPullListView.getRefreshableView();
		mDisplay.setFooterDividersEnabled(false);
		mDisplay.setDividerHeight(0);
		schoolname = (TextView) contactsLayout.findViewById(R.id.schoolname);
		professional = (TextView) contactsLayout.findViewById(R.id.professionals);
		schoolnumber = (TextView) contactsLayout.findViewById(R.id.schoolnumber);
		studentname = (TextView) contactsLayout.findViewById(R.id.studentname);
		notice=(TextView)contactsLayout.findViewById(R.id.notice);
		notice.setOnClickListener(this);
		// 个人信息点击事件
		personlayout = contactsLayout.findViewById(R.id.personlayout);
		personlayout.setOnClickListener(this);
		
	}

	/**
	 * 每2秒轮换显示一条提醒
	 */
	public void freshnotice(){
		// The Runnable only moves the index and posts a message. The text is changed in the
		// Handler, which is created here on the thread running onCreateView.
		sepayApplication.sepaidRunnable=new Runnable() {
			@Override
			public void run() {
				// The index wraps around: with 3 notices it goes 0→1→2→0, and with 0 or 1 notice
				// it stays at 0.
				if(noticeIndex+1<sepayApplication.noticeBeans.size()){
					noticeIndex=noticeIndex+1;
				}else{
					noticeIndex=0;
				}
				Message msg=new Message();
				msg.what=UPDATA_NOTICE;
				sepayApplication.sepaidHandler.sendMessage(msg);
			}
		};
		//新建handler，用于接收message，更新UI
		sepayApplication.sepaidHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){  
               	 case UPDATA_NOTICE:
               		if(noticeIndex>=sepayApplication.noticeBeans.size()){//提醒列表在此期间刷新变短
               			noticeIndex=0;
               		}
               		if(sepayApplication.noticeBeans.size()>0){
                   	notice.setText(Html.fromHtml(sepayApplication.noticeBeans.get(noticeIndex).getTitle()));
						noticeid=sepayApplication.noticeBeans.get(noticeIndex).getNoticeid();
						noticecontent = String.valueOf(notice.getText());
               		}else if(sepayApplication.noticeBeans.size()==0){
               		notice.setText(R.string.nonoticeid);
                	noticeid="";
               		}
               		// Each update re-posts the Runnable, so the loop repeats every 2 seconds until
               		// something removes the callbacks, as SepaymainActivity does on exit.
               		sepayApplication.sepaidHandler.postDelayed(sepayApplication.sepaidRunnable, 2000);
               		break;
				 }
				}
		};
		// Starts the loop. sepaystart tells the exit code that there is a callback to remove.
		sepayApplication.sepaidHandler.postDelayed(sepayApplication.sepaidRunnable, 2000);
		sepayApplication.sepaystart=true;
	}
}
