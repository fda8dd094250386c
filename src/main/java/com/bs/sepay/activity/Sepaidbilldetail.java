/*
 * Shows the line items of one paid bill, named by the "billcode" extra, in a pull-to-refresh list
 * loaded page by page from the server. onCreate reads the bill code, binds views and listeners,
 * then starts a pull-down refresh. Pull-down clears the application's shared detailBeans list and
 * fetches page 1; pull-up increments the page and appends its rows. sepaiddetaillist posts the
 * bill number, user code, page, school code and token with the session cookie. It then compares
 * the list size with the server's TOTAL to decide whether more pages can load.
 */
package com.bs.sepay.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.adapter.PaybillDetailadater;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.entity.PaybillDetailBean;
import com.bs.sepay.pullrefresh.ui.PullToRefreshBase;
import com.bs.sepay.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.bs.sepay.pullrefresh.ui.PullToRefreshListView;
import com.bs.sepay.tools.Tools;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sepaidbilldetail extends BaseActivity {
	private ListView mDisplay;
	private PullToRefreshListView mPullListView;										//刷新view
	private View backlayout;
	private Button backview;														//头img按键
	private TextView titlename;														//标头
	private TextView billnumber;
	private ImageView threeimage;
	private View fitcheck;

	private PaybillDetailBean data;
	/**
	 * The page number for the next request. It starts at 1 and is moved back after a failed
	 * pull-up.
	 */
	private int mCurPageIndex=1;								//记录当前页面
	/**
	 * The item count reported by the server, which the list size is compared with to decide
	 * whether more pages remain.
	 */
	int total=0;
	private BaseAdapter billAdapter=null;

	private String billcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);	//使用自定义标题栏
		setContentView(R.layout.epaidbilldetail_layout);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.title_layout);

		// The loading dialog is dismissed only in the request callbacks below.
		showLoadingDialog(getString(R.string.loading_dialog_hint4));
		/* 获取初始数据*/
		getdata();
		/* 获取控件*/
		getid();
		listener();

		setListener();

		init();																			//刷新的

		// Pull-up loading is on and automatic loading on scroll is off, so further pages are
		// fetched only when the user drags up.
		mPullListView.setPullLoadEnabled(true);											//上拉加载
		mPullListView.setScrollLoadEnabled(false);
		// The adapter wraps the application's detailBeans list, so the request code only has to
		// add to that list and call notifyDataSetChanged to update the view.
		billAdapter = new PaybillDetailadater(sepayApplication.detailBeans,this);
		mDisplay.setAdapter(billAdapter);
	}
	public void getid(){
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText(R.string.homepaiddeatail);
		titlename.setVisibility(View.VISIBLE);
		titlename.setTextColor(Color.WHITE);

		backview = (Button) findViewById(R.id.backview);
		backview.setVisibility(View.VISIBLE);
		backlayout = findViewById(R.id.backlayout);
		backlayout.setVisibility(View.VISIBLE);
		fitcheck = findViewById(R.id.fircheck);

		billnumber = (TextView) findViewById(R.id.billnumber);
		// billcode must already be read by getdata, which onCreate calls before getid; otherwise
		// this would show "单号:null".
		billnumber.setText("单号:"+billcode);
		fitcheck.setVisibility(View.VISIBLE);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview1);
		mDisplay = mPullListView.getRefreshableView();
		mDisplay.setFooterDividersEnabled(false);
		mDisplay.setDividerHeight(0);
	}
	public void listener(){
		backview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		backlayout.setFocusable(true);
		backlayout.setFocusableInTouchMode(true);
		backlayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


	}
	public void setListener(){
		mPullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The list is cleared and the page reset before fetching, so page 1 does not get
				// appended after stale rows.
				sepayApplication.detailBeans.clear();
				billAdapter.notifyDataSetChanged();
				mCurPageIndex=1;
				sepaiddetaillist();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

				// The page is incremented before the request; both failure paths move it back so
				// the same page is requested again.
				mCurPageIndex++;
				sepaiddetaillist();
			}
		});
	}
	private void init() {
		mPullListView.doPullRefreshing(true, 100);
	}
	public void getdata(){
		Bundle d=getIntent().getExtras();
		billcode=d.getString("billcode");
	}
	public void sepaiddetaillist(){
		FinalHttp fh=new FinalHttp();
		AjaxParams ajp=new AjaxParams();
		ajp.put("billno",billcode);
		ajp.put("userid", sepayApplication.student.getUsercode());
		ajp.put("page", mCurPageIndex+"");
		ajp.put("schoolcode", sepayApplication.schoolcode);
		ajp.put("token", Tools.getToken(this));
		fh.addHeader("Cookie", "JSESSIONID="+sepayApplication.sessionid);
		fh.post(Tools.url("userbilldata/sepaiddetail.do"),ajp,new AjaxCallBack<Object>(){
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj=new JSONObject(t.toString());
					String state=String.valueOf(obj.get("state"));
					// The value is discarded, but obj.get throws JSONException when "msg" is
					// missing, so such a response goes to the catch branch.
					String.valueOf(obj.get("msg"));
					if (state.equals("1")){
						JSONArray  dataArray=obj.getJSONArray("data");
						for (int i=0;i<dataArray.length();i++){
							// total is overwritten for every row, so the last row's TOTAL is the
							// one kept.
							total=Integer.valueOf(String.valueOf(dataArray.getJSONObject(i).get("TOTAL")));

							data=new PaybillDetailBean(String.valueOf(dataArray.getJSONObject(i).get("F_YEAR")),
									String.valueOf(dataArray.getJSONObject(i).get("F_NAME")),
									String.valueOf(dataArray.getJSONObject(i).get("F_MONEY")),
									total);
							sepayApplication.detailBeans.add(data);
						}

						billAdapter.notifyDataSetChanged();										//刷新列表的数据
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// For example, with TOTAL 25 and 10 rows per page: after page 1 the size
						// is 10, so more data remains; after page 3 the size is 25, so pull-up
						// loading stops.
						if(sepayApplication.detailBeans.size()>=total){
							mPullListView.setHasMoreData(false);
						}else{
							mPullListView.setHasMoreData(true);
						}
					}else{
						// Any state other than "1" is treated as an ended login: an offline
						// broadcast is sent, stored user data is deleted and a relogin toast is
						// shown. The page number is not moved back here.
						Tools.OffLinesendBroascast(Sepaidbilldetail.this);
						Tools.deleteUserBuffer(Sepaidbilldetail.this);
						sepayApplication.showShortToast(R.string.login_relogin);
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(true);
					}
				} catch (JSONException e) {
					if(mCurPageIndex>1){// 上拉加载失败：退回页码，下次上拉重新加载这一页
						mCurPageIndex--;
					}
					mPullListView.onPullDownRefreshComplete();
					mPullListView.onPullUpRefreshComplete();
					mPullListView.setHasMoreData(true);
					sepayApplication.showShortToast(R.string.toast_hint4);
					e.printStackTrace();
				}
				// Reached after both the success branch and the JSON error branch, so the dialog
				// closes in either case.
				dismissLoadingDialog();
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				if(mCurPageIndex>1){// 上拉加载失败：退回页码，下次上拉重新加载这一页
					mCurPageIndex--;
				}
				mPullListView.onPullDownRefreshComplete();
				mPullListView.onPullUpRefreshComplete();
				mPullListView.setHasMoreData(true);
				dismissLoadingDialog();
				sepayApplication.showShortToast(R.string.checklongtime);
			}
		});
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not key repeats, is handled. It clears the shared detailBeans
		// list so the next bill opened starts empty. Other keys return false.
		boolean retval = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			sepayApplication.detailBeans.clear();
			finish();
			retval = true;
		}
		return retval;
	}
}
