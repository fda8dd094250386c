/*
 * Shows a student's unpaid bills in a pull-to-refresh list, lets the student pick which bills to
 * pay, and rotates notice titles above the list. onCreateView binds the views, installs the
 * refresh listener and starts a pull-down refresh. Each refresh calls unpaidlist, which posts a
 * paged request, refills the shared bill and notice lists on sepayApplication, and then recomputes
 * which rows are enabled and how the select-all icon looks. youxianji, fenqibutton and
 * ifcanallcheck take the current list and enforce the priority and instalment rules when a row
 * changes. The pay button copies the checked rows into checkedUnPaybillBeans and opens
 * PaybillCheck, while noticefresh keeps a Handler loop that shows the next notice every 2000 ms.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.adapter.UnPaybilladater;
import com.bs.sepay.base.BaseFragment;
import com.bs.sepay.entity.NoticeBean;
import com.bs.sepay.entity.UnPaybillBean;
import com.bs.sepay.pullrefresh.ui.PullToRefreshBase;
import com.bs.sepay.pullrefresh.ui.PullToRefreshListView;
import com.bs.sepay.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Unpaidexpendfragment extends BaseFragment implements
		View.OnClickListener {
	private View contactsLayout;
	private FragmentManager fragmentManager;
	private PullToRefreshListView mPullListView;
	private ListView mDisplay;
	public Button cancle;
	public Button paymoney;
	public TextView notice;
	private TextView schoolname;
	public String noticedetail;
	private View paylayout;
	private View stoplayout;
	private View personlayout;
	private TextView professional;
	private TextView schoolnumber;
	private TextView studentname;
	private TextView payneeded;// 欠款
	private TextView paid;// 已缴
	private TextView stoppaytext;
	private String noticeid;
	private String noticetitle;
	/**
	 * Page number sent as "page". Pull-down resets it to 1, pull-up adds one, and a failed load
	 * rolls it back so the same page is requested again.
	 */
	private int mCurPageIndex = 1;
	/**
	 * Overwritten by the TOTAL field of every returned row, so the last row's value wins. An empty
	 * page leaves the previous value in place.
	 */
	int total = 0;
	/**
	 * Null until the first response arrives. It is set from the server's msg ("1" gives false, "0"
	 * gives true), passed into every new bean, and keeps its old value for any other msg.
	 */
	private Boolean ifCheck;
	// 未缴费信息：
	private UnPaybillBean data;
	private NoticeBean noticeBean;
	/**
	 * Only this adapter is attached to the list. unPaybilladater wraps the same shared list and is
	 * used only for its bulk check helpers, so the list redraws only after
	 * billAdapter.notifyDataSetChanged().
	 */
	public BaseAdapter billAdapter = null;
	private UnPaybilladater unPaybilladater;

	public Unpaidexpendfragment() {
	}

	// 改变点击按钮
	private Boolean check = false;
	private Boolean nocheck = false;
	/**
	 * Scratch flags for ifallcheck, kept separate from check/nocheck so the two scans do not
	 * disturb each other.
	 */
	private Boolean icheck = false;
	private Boolean inocheck = false;
	private final int UPDATA_NOTICE = 0;
	/**
	 * Index of the notice shown in the rotating title. It wraps to 0 when it passes the end of
	 * noticeBeans.
	 */
	private int noticeIndex = 0;
	/**
	 * Scratch flags for youxianji. Only fqnofinish decides anything, and it is cleared right after
	 * use.
	 */
	private Boolean fqfinish = false;
	private Boolean fqnofinish = false;
	private Boolean nofq = false;
	/**
	 * Scratch flags for ifcanallcheck. They are all cleared at the end of every call, including
	 * calls on lists with 0 or 1 rows.
	 */
	private Boolean ifdifferentyouxian = false;
	private Boolean iffqwan = false;
	private Boolean iffnoqwan = false;
	private Boolean nofq2 = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Views must be bound by getid before setListener and init run, because both use
		// mPullListView and the header labels.
		fragmentManager = this.getFragmentManager();
		contactsLayout = inflater.inflate(R.layout.unpaidexpendfragment_layout,
				container, false);
		getid();
		setListener();
		// Starts a pull-down refresh through the library, which reaches unpaidlist via the
		// listener installed in setListener.
		init();
		unPaybilladater = new UnPaybilladater(
				sepayApplication.unPaybillBeans, getActivity());
		mPullListView.setPullLoadEnabled(true);
		mPullListView.setScrollLoadEnabled(false);
		billAdapter = new UnPaybilladater(sepayApplication.unPaybillBeans,
				getActivity());
		mDisplay.setAdapter(billAdapter);
		noticefresh();
		// Registers this instance on the application so other code holding sepayApplication can
		// reach it.
		sepayApplication.unpaidexpendfragment = Unpaidexpendfragment.this;
		return contactsLayout;
	}

	private void getid() {
		mPullListView = (PullToRefreshListView) contactsLayout
				.findViewById(R.id.listview1);
		mDisplay = mPullListView.getRefreshableView();
		mDisplay.setFooterDividersEnabled(false);
		mDisplay.setDividerHeight(0);

		// The select-all image lives on the application object, so ifcanallcheck and the click
		// handler change the same view.
		sepayApplication.checkall = (ImageView) contactsLayout
				.findViewById(R.id.checkall);
		sepayApplication.checkall.setOnClickListener(this);

		paymoney = (Button) contactsLayout.findViewById(R.id.paymoney);
		paymoney.setOnClickListener(this);
		paylayout = contactsLayout.findViewById(R.id.paylayout);
		stoplayout = contactsLayout.findViewById(R.id.stoppaylayout);
		stoppaytext = (TextView) contactsLayout.findViewById(R.id.stoppaytext);

		schoolname = (TextView) contactsLayout.findViewById(R.id.schoolname);
		professional = (TextView) contactsLayout
				.findViewById(R.id.professionals);
		schoolnumber = (TextView) contactsLayout
				.findViewById(R.id.schoolnumber);
		studentname = (TextView) contactsLayout.findViewById(R.id.studentname);
		personlayout = contactsLayout.findViewById(R.id.personlayout);
		personlayout.setOnClickListener(this);
		notice = (TextView) contactsLayout.findViewById(R.id.unnotice);
		notice.setOnClickListener(this);
		// Runs last, after the pay and stop panels and the stop text are bound, because ifpay
		// changes their visibility.
		ifpay();
	}

	//判断是否能缴费
		public void ifpay() {
			// ifstoppay "1" blocks payment with stopreasonone. For "0", F_isdeduct "0" blocks
			// payment with the bank-deduction text, and "1" goes on to check the blocked dates.
			// Any other value leaves both panels as they are.
			if (sepayApplication.ifstoppay.equals("1")) {
				paylayout.setVisibility(View.GONE);
				stoplayout.setVisibility(View.VISIBLE);
				stoppaytext.setText(sepayApplication.stopreasonone);
			} else if (sepayApplication.ifstoppay.equals("0")) {
				if (sepayApplication.student.getF_isdeduct().equals("0")) {
					paylayout.setVisibility(View.GONE);
					stoplayout.setVisibility(View.VISIBLE);
					stoppaytext.setText("银行正在扣款，暂时不能缴费！");
				} else if (sepayApplication.student.getF_isdeduct().equals("1")) {
					// 判断是否与不能缴费时间重合：
					String arrIsStop3[] = sepayApplication.stoppaydate
							.split(",");
					// Each date that does not match shows the pay panel, and a match shows the
					// stop panel and returns, so a match anywhere wins. For stoppaydate "X,Y" with
					// todaydate Y, the first pass shows the pay panel and the second hides it
					// again.
					for (int i = 0; i < arrIsStop3.length; i++) {
						if (arrIsStop3[i].equals(sepayApplication.todaydate)) {
							//看未缴大按钮
							paylayout.setVisibility(View.GONE);
							//缴费界面
							stoplayout.setVisibility(View.VISIBLE);
							stoppaytext.setText(sepayApplication.stopreasontwo);
							return;
						}else{
							paylayout.setVisibility(View.VISIBLE);
							stoplayout.setVisibility(View.GONE);
						}
					}
				}
			}
		}

	public void unpaidlist() {
		// Runs the application's offline check before the request is built. The request carries
		// the user code, page, token and school code, with the session id sent as a JSESSIONID
		// cookie.
		sepayApplication.forceOffline(getActivity());
		String userid = sepayApplication.student.getUsercode();
		FinalHttp fh = new FinalHttp();
		AjaxParams ajp = new AjaxParams();
		ajp.put("userid", userid);
		ajp.put("page", mCurPageIndex + "");
		ajp.put("token", Tools.getToken(getActivity()));
		ajp.put("schoolcode", sepayApplication.schoolcode);
		fh.addHeader("Cookie", "JSESSIONID=" + sepayApplication.sessionid);
		fh.post(Tools.url("unpaidbill/unpaidbill.do"), ajp, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				try {
					JSONObject obj = new JSONObject(t.toString());
					String state = String.valueOf(obj.get("state"));
					String msg = String.valueOf(obj.get("msg"));
					//判断是否按优先级缴费：
					if (msg.equals("1")) {
						sepayApplication.ifyouxian = true;
						ifCheck = false;
					} else if (msg.equals("0")) {
						sepayApplication.ifyouxian = false;
						ifCheck = true;
					}
					// Clearing only on page 1 makes a pull-down refresh replace the list, while
					// later pages append to it.
					if (mCurPageIndex == 1) {
						sepayApplication.unPaybillBeans.clear();
					}
					if (state.equals("1")) {
						JSONArray dataArray = obj.getJSONArray("data");
						JSONArray noticelist = obj.getJSONArray("data2");
						// Each JSON row becomes an UnPaybillBean built from its fields as strings.
						// Its instalment amount (fqmoney) starts empty, so later instalment checks
						// treat it as having no instalment.
						for (int i = 0; i < dataArray.length(); i++) {
							total = Integer.valueOf(String.valueOf(dataArray
									.getJSONObject(i).get("TOTAL")));
							data = new UnPaybillBean(dataArray.getJSONObject(i)
									.get("F_ARREARAGEMONEY") + "", dataArray
									.getJSONObject(i).get("F_CHARGE_ID")
									+ "", dataArray.getJSONObject(i).get(
									"F_FREEMONEY")
									+ "", dataArray.getJSONObject(i).get("F_ID")
									+ "", dataArray.getJSONObject(i).get(
									"F_INTERREGIONAL_ID")
									+ "", dataArray.getJSONObject(i).get(
									"F_ISINSTALMENT")
									+ "", dataArray.getJSONObject(i).get("F_MONEY")
									+ "", dataArray.getJSONObject(i).get("F_NAME")
									+ "", dataArray.getJSONObject(i).get("F_PAYMONEY")
									+ "", dataArray.getJSONObject(i).get("F_PRIORITY")
									+ "", dataArray.getJSONObject(i).get(
									"F_STUDENTID")
									+ "", dataArray.getJSONObject(i).get("F_YEAR")
									+ "", dataArray.getJSONObject(i).get("ROWNUM_")
									+ "", dataArray.getJSONObject(i).get(
									"SUM_FREEMONEY")
									+ "", dataArray.getJSONObject(i)
									.get("SUM_MONEY")
									+ "", dataArray.getJSONObject(i).get(
									"SUM_NEEDPAYMONEY")
									+ "", dataArray.getJSONObject(i).get(
									"SUM_PAYMONEY")
									+ "", total, false, ifCheck);
							data.setFqmoney("");
							sepayApplication.unPaybillBeans.add(data);
						}
						// The professional label shows SUM_NEEDPAYMONEY from the first row, or a
						// no-arrears text and a toast when the list is empty.
						if(sepayApplication.unPaybillBeans.size()>0){
							professional.setText(sepayApplication.unPaybillBeans.get(0).getSum_needpaymoney());
						}else{
							professional.setText("暂无欠费金额");
							sepayApplication.showShortToast(R.string.nonotice);
						}

						// The notice list is fully replaced on every successful page, including
						// pull-up loads.
						sepayApplication.noticeBeans.clear();
						if (noticelist.length() > 0) {
							for (int i = 0; i < noticelist.length(); i++) {
								int noticetotal = Integer.valueOf(String
										.valueOf(noticelist.getJSONObject(i)
												.get("TOTAL")));
								noticeBean = new NoticeBean(noticelist
										.getJSONObject(i).get("F_TITLE")
										+ "", noticelist.getJSONObject(i).get(
										"F_TIME")
										+ "", noticelist.getJSONObject(i).get(
										"F_NOTICEID")
										+ "", noticetotal);
								sepayApplication.noticeBeans.add(noticeBean);
							}
						}
						if (sepayApplication.noticeBeans.size() > 0) {
							final Spanned text = Html
									.fromHtml(sepayApplication.noticeBeans
											.get(0).getTitle());
							notice.setText(text);
							noticeid = sepayApplication.noticeBeans.get(0)
									.getNoticeid();
							noticetitle = notice.getText() + "";
						} else if (sepayApplication.noticeBeans.size() == 0) {
							notice.setText(R.string.nonoticeid);
						}
						billAdapter.notifyDataSetChanged();
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						// For example, if TOTAL is 25 and 25 rows are loaded, pull-up loading
						// stops; with 20 rows it stays on.
						if (sepayApplication.unPaybillBeans.size() >= total) {
							mPullListView.setHasMoreData(false);
						} else {
							mPullListView.setHasMoreData(true);
						}
						//判断全选按钮：
						ifallcheck();
						//判断有无优先级
						ifyouxian();
						
						if(sepayApplication.ifyouxian){
						//判断能否全选：
						ifcanallcheck();
						}else{
							sepayApplication.checkall.setEnabled(true);
						}

					} else {
						sepayApplication.showShortToast(R.string.login_relogin);
						Tools.OffLinesendBroascast(getActivity());
						Tools.deleteUserBuffer(getActivity());
						mPullListView.onPullDownRefreshComplete();
						mPullListView.onPullUpRefreshComplete();
						mPullListView.setHasMoreData(true);
					}
				} catch (JSONException e) {
					// A response that is not valid JSON, or that lacks an expected key, lands
					// here. It is handled like a network failure but shows a different toast.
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
			}
		});
	}

	public void setListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down empties the list and redraws it at once, then loads page 1
						// again.
						sepayApplication.unPaybillBeans.clear();
						billAdapter.notifyDataSetChanged();
						mCurPageIndex = 1;
						unpaidlist();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up asks for the next page. If the load fails, the callback undoes
						// this increment.
						mCurPageIndex++;
						unpaidlist();
					}
				});
		// Fills the header with the school name in the STXINGKA asset font, and with the student's
		// user code and name.
		schoolname.setText(sepayApplication.schoolname);
		Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/STXINGKA.TTF");
		schoolname.setTypeface(tf);
		schoolnumber.setText(sepayApplication.student.getUsercode());
		studentname.setText(sepayApplication.student.getUsername());
	}

	public void init() {
		mPullListView.doPullRefreshing(true, 100);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.paymoney:
			ifpay();
			// Rebuilds checkedUnPaybillBeans from scratch on every tap, so it holds only the rows
			// that are checked at that moment.
			sepayApplication.checkedUnPaybillBeans.clear();
			for (int i = 0; i < sepayApplication.unPaybillBeans.size(); i++) {
				if (sepayApplication.unPaybillBeans.get(i).isCheck) {
					data = sepayApplication.unPaybillBeans.get(i);
					sepayApplication.checkedUnPaybillBeans.add(data);
				}
			}
			if (sepayApplication.checkedUnPaybillBeans.size() == 0) {
				sepayApplication.showShortToast(R.string.nopayprograme);
			} else {
				Intent intent = new Intent(getActivity(), PaybillCheck.class);
				startActivity(intent);
			}
			break;
		case R.id.personlayout:
			Intent intent = new Intent(getActivity(), PersonnalActivity.class);
			startActivity(intent);
			break;
		case R.id.unnotice:
			// A notice id exists only while a notice is shown. The rotation clears it when there
			// are no notices, so a tap then does nothing.
			if (!Tools.isNullStr(noticeid)) {
				showLoadingDialog(getString(R.string.loading_dialog_hint4));
				noticedetail(noticeid, noticetitle);
			}
			break;
		case R.id.checkall:
			// 判断全选、全不选、半选
			for (int i = 0; i < sepayApplication.unPaybillBeans.size(); i++) {
				if (sepayApplication.unPaybillBeans.get(i).isCheck) {
					check = true;
				} else if (!sepayApplication.unPaybillBeans.get(i).isCheck) {
					nocheck = true;
				}
			}

			if (check.equals(true) && nocheck.equals(true)) {// 半选
				unPaybilladater.checkAll();
				unPaybilladater.ifclickall();
				sepayApplication.checkall.setImageResource(R.drawable.check);
				paymoney.setEnabled(true);
				paymoney.setTextColor(getResources().getColor(R.color.white));
				check = false;
				nocheck = false;
			} else if (check.equals(true) && nocheck.equals(false)) {// 全选
				unPaybilladater.noCheckAll();
				if (sepayApplication.ifyouxian) {
					unPaybilladater.ifcanotclickall();
					if (sepayApplication.unPaybillBeans.size() > 0) {
						sepayApplication.unPaybillBeans.get(0).setIfCheck(true);
					}
				}
				sepayApplication.checkall
						.setImageResource(R.drawable.nocheck);
				paymoney.setEnabled(false);
				paymoney.setTextColor(getResources().getColor(R.color.textcolor));
				check = false;
				nocheck = false;
			} else if (check.equals(false) && nocheck.equals(true)) {// 全不选
				unPaybilladater.checkAll();
				unPaybilladater.ifclickall();
				sepayApplication.checkall.setImageResource(R.drawable.check);
				paymoney.setEnabled(true);
				paymoney.setTextColor(getResources().getColor(R.color.white));
				check = false;
				nocheck = false;
			} else if (check.equals(false) && nocheck.equals(false)) {
			}
			billAdapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	// 判断全选按钮;
	public void ifallcheck() {
		// A mixed selection or no selection shows the unchecked icon, and only a full selection
		// shows the checked one. The pay button is enabled whenever at least one row is checked.
		for (int i = 0; i < sepayApplication.unPaybillBeans.size(); i++) {
			if (sepayApplication.unPaybillBeans.get(i).isCheck) {
				icheck = true;
			} else if (!sepayApplication.unPaybillBeans.get(i).isCheck) {
				inocheck = true;
			}
		}

		if (icheck.equals(true) && inocheck.equals(true)) {// 半选
			sepayApplication.checkall.setImageResource(R.drawable.nocheck);
			paymoney.setEnabled(true);
			paymoney.setTextColor(getResources().getColor(R.color.white));
			icheck = false;
			inocheck = false;
		} else if (icheck.equals(true) && inocheck.equals(false)) {// 全选
			sepayApplication.checkall.setImageResource(R.drawable.check);
			paymoney.setEnabled(true);
			paymoney.setTextColor(getResources().getColor(R.color.white));
			icheck = false;
			inocheck = false;
		} else if (icheck.equals(false) && inocheck.equals(true)) {// 全不选
			sepayApplication.checkall.setImageResource(R.drawable.nocheck);
			paymoney.setEnabled(false);
			paymoney.setTextColor(getResources().getColor(R.color.textcolor));
			icheck = false;
			inocheck = false;
		} else if (icheck.equals(false) && inocheck.equals(false)) {
		}
	}

	// 判断优先缴费
	public void ifyouxian() {
		// In priority mode row 0 is always enabled, and each later row is enabled only if the row
		// above it is checked. Rows are only ever enabled here, never disabled. Without priority
		// mode every row is enabled.
		if (sepayApplication.ifyouxian) {

			if (sepayApplication.unPaybillBeans.size() > 0) {
				sepayApplication.unPaybillBeans.get(0).setIfCheck(true);
			}
			if (sepayApplication.unPaybillBeans.size() > 1) {
				for (int i = 1; i < sepayApplication.unPaybillBeans.size(); i++) {
					if (sepayApplication.unPaybillBeans.get(i - 1).isCheck) {
						sepayApplication.unPaybillBeans.get(i).setIfCheck(true);
					}
				}
			}
		} else if (!sepayApplication.ifyouxian) {
			for (int i = 0; i < sepayApplication.unPaybillBeans.size(); i++) {
				sepayApplication.unPaybillBeans.get(i).setIfCheck(true);
			}
		}
		billAdapter.notifyDataSetChanged();
	}

	// 判断点击后向下的 优先级
	public void youxianji(int i) {
		// When row i is checked and a row follows it, the next row is enabled at once if both
		// share a priority. Otherwise the next row is enabled only if no row from i back to 0
		// still owes more than its instalment amount.
		if (sepayApplication.unPaybillBeans.get(i).isCheck) {
			if ((i + 1) < sepayApplication.unPaybillBeans.size()) {
				if (sepayApplication.unPaybillBeans.get(i).getF_priority()
						.equals(sepayApplication.unPaybillBeans.get(i + 1)
								.getF_priority())) {
					sepayApplication.unPaybillBeans.get(i + 1).setIfCheck(true);
					billAdapter.notifyDataSetChanged();
				} else {
					// 判断向上选中item是否还有未清理的分期
					for (int k = i; k >= 0; k--) {
						if (!Tools.isNullStr(sepayApplication.unPaybillBeans
								.get(k).getFqmoney())) {
							// fqmoney holds "label:amount". The amount after the colon, with
							// commas removed, is compared with the arrearage. For example,
							// arrearage "1,200" against "x:500" gives 1200 > 500, so the next row
							// stays disabled.
							String money1[] = String.valueOf(
									sepayApplication.unPaybillBeans.get(k)
											.getFqmoney()).split(":");
							Float fqmoney = Float.parseFloat(money1[1]
									.replace(",", ""));
							Float allmoney = Float
									.parseFloat(sepayApplication.unPaybillBeans
											.get(k).getF_arrearagemoney()
											.replace(",", ""));
							if (allmoney > fqmoney) {
								fqnofinish = true;
							} else {
								fqfinish = true;
							}
						} else if (Tools
								.isNullStr(sepayApplication.unPaybillBeans
										.get(k).getFqmoney())) {
							nofq = true;
						}
					}
					if (fqnofinish) {
						sepayApplication.unPaybillBeans.get(i + 1)
								.setIfCheck(false);
					} else {
						sepayApplication.unPaybillBeans.get(i + 1)
								.setIfCheck(true);
					}
					fqnofinish = false;
					billAdapter.notifyDataSetChanged();
				}
			}
		} else if (!sepayApplication.unPaybillBeans.get(i).isCheck) {
			// Unchecking row i disables and unchecks every row from i to the end, then re-enables
			// row i so it can be checked again. Nothing happens when i is the last row.
			if ((i + 1) < sepayApplication.unPaybillBeans.size()) {
				for (int j = i; j < sepayApplication.unPaybillBeans.size(); j++) {
					sepayApplication.unPaybillBeans.get(j).setIfCheck(false);
					sepayApplication.unPaybillBeans.get(j).setCheck(false);
				}
				sepayApplication.unPaybillBeans.get(i).setIfCheck(true);
				billAdapter.notifyDataSetChanged();
			}
		}
	}

	// 点击分期按钮
	public void fenqibutton(int i) {
		// Expects the row's fqmoney to contain a colon. A value without one makes money1[1] throw
		// before any row is changed.
		String money1[] = String.valueOf(
				sepayApplication.unPaybillBeans.get(i).getFqmoney()).split(":");
		Float fqmoney = Float.parseFloat(money1[1].replace(",", ""));
		Float allmoney = Float.parseFloat(sepayApplication.unPaybillBeans
				.get(i).getF_arrearagemoney().replace(",", ""));
		// Only rows after i are changed. A row still owing more than its instalment locks the rows
		// after it, and a fully covered row frees the next ones.
		if ((i + 1) < sepayApplication.unPaybillBeans.size()) {

			if (sepayApplication.unPaybillBeans.get(i).getF_priority()
					.equals(sepayApplication.unPaybillBeans.get(i + 1)
							.getF_priority())) {
				// Within a run of equal priorities, each later row with a different priority is
				// locked and unchecked while a balance remains. Otherwise, every priority boundary
				// after i whose previous row is checked is enabled.
				for (int j = i + 1; j < sepayApplication.unPaybillBeans.size(); j++) {
					if (!sepayApplication.unPaybillBeans.get(i)
							.getF_priority()
							.equals(sepayApplication.unPaybillBeans.get(j)
									.getF_priority())) {
						// 判断剩余金额是否完全缴完
						if (allmoney > fqmoney) {
							sepayApplication.unPaybillBeans.get(j).setIfCheck(
									false);
							sepayApplication.unPaybillBeans.get(j).setCheck(
									false);
						} else {
							for (int h = i + 1; h < sepayApplication.unPaybillBeans
									.size(); h++) {
								if (!sepayApplication.unPaybillBeans.get(h)
										.getF_priority()
										.equals(sepayApplication.unPaybillBeans
												.get(h - 1).getF_priority())) {
									if (sepayApplication.unPaybillBeans
											.get(h - 1).isCheck) {
										sepayApplication.unPaybillBeans.get(h)
												.setIfCheck(true);

									}
								}
							}
						}

					}

				}

			} else if (!sepayApplication.unPaybillBeans.get(i)
					.getF_priority()
					.equals(sepayApplication.unPaybillBeans.get(i + 1)
							.getF_priority())) {
				// 判断剩余金额是否完全缴完
				if (allmoney > fqmoney) {
					for (int j = i + 1; j < sepayApplication.unPaybillBeans
							.size(); j++) {
						sepayApplication.unPaybillBeans.get(j).setIfCheck(false);
						sepayApplication.unPaybillBeans.get(j).setCheck(false);
					}
				} else {
					sepayApplication.unPaybillBeans.get(i + 1)
							.setIfCheck(true);
				}
				billAdapter.notifyDataSetChanged();
			}
		}
		// Re-evaluates whether select-all may be used now that the enable flags have changed.
		ifcanallcheck();
	}

	// 点击按钮后判断该能否选全部
	// 判断全选规则：1、从第二个item开始，从上级item获取优先级y，若与本item优先级一致，则可选；若与本item优先级不一致，则判断上级item有无分期，
	// （1）分期未缴完，则不可选,只能选上级item；（2）分期缴完或者无分期，则可选本条目。
	public void ifcanallcheck() {
		// Records every index where the priority differs from the row above. For priorities
		// [1,1,2] that gives index 2.
		if (sepayApplication.unPaybillBeans.size() > 1) {
			List<Integer> list = new ArrayList<Integer>();
			for (int i = 1; i < sepayApplication.unPaybillBeans.size(); i++) {
				if (!sepayApplication.unPaybillBeans.get(i).getF_priority()
						.equals(sepayApplication.unPaybillBeans.get(i - 1)
								.getF_priority())) {
					ifdifferentyouxian = true;
					list.add(i);
				}
			}
			if (ifdifferentyouxian) {
				for (int h = 0; h < list.size(); h++) {
					// For each boundary, scans the rows above it that share the priority of the
					// row just before it. Any such row whose arrearage exceeds its instalment
					// amount sets iffqwan; for example, row 1 with arrearage 500 and fqmoney
					// "x:300" does.
					for (int k = list.get(h) - 1; k >= 0; k--) {
						if (sepayApplication.unPaybillBeans.get(k)
								.getF_priority().equals(sepayApplication.unPaybillBeans.get(list.get(h)-1).getF_priority())) {
							if (!Tools.isNullStr(sepayApplication.unPaybillBeans.get(k).getFqmoney())) {
								String money1[] = String.valueOf(sepayApplication.unPaybillBeans.get(k).getFqmoney()).split(":");
								Float fqmoney = Float.parseFloat(money1[1].replace(",", ""));
								Float allmoney = Float.parseFloat(sepayApplication.unPaybillBeans.get(k).getF_arrearagemoney().replace(",", ""));
								if (allmoney > fqmoney) {
									iffqwan = true;
								} else {
									iffnoqwan = true;
								}
							} else {
								nofq2 = true;
							}
						}
					}
				}
				// An unfinished instalment disables select-all and gives it the not-clickable
				// icon. Otherwise select-all is enabled and its icon is refreshed by ifallcheck.
				if (iffqwan) {
					sepayApplication.checkall
							.setImageResource(R.drawable.nochecknocliable);
					sepayApplication.checkall.setEnabled(false);
				} else {
					sepayApplication.checkall.setEnabled(true);
					ifallcheck();
				}
			} else {
				sepayApplication.checkall.setEnabled(true);
				ifallcheck();
			}
		}
		ifdifferentyouxian = false;
		iffqwan = false;
		iffnoqwan = false;
		nofq2 = false;
	}

	// 通知模块
	public void noticefresh() {
		// The runnable only moves the index and sends a message, so the text update runs in
		// handleMessage. With 3 notices the index goes 0, 1, 2, 0.
		sepayApplication.unpaidRunnable = new Runnable() {
			@Override
			public void run() {
				if (noticeIndex + 1 < sepayApplication.noticeBeans.size()) {
					noticeIndex = noticeIndex + 1;
				} else {
					noticeIndex = 0;
				}

				Message msg = new Message();
				msg.what = UPDATA_NOTICE;
				sepayApplication.unpaidHandler.sendMessage(msg);
			}
		};
		// Created without a Looper argument, so it binds to the thread calling noticefresh, which
		// is the UI thread when called from onCreateView.
		sepayApplication.unpaidHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case UPDATA_NOTICE:
					if (noticeIndex >= sepayApplication.noticeBeans.size()) {// 提醒列表在此期间刷新变短
						noticeIndex = 0;
					}
					if (sepayApplication.noticeBeans.size() > 0) {
						notice.setText(Html
								.fromHtml(sepayApplication.noticeBeans.get(noticeIndex)
										.getTitle()));
						noticeid = sepayApplication.noticeBeans.get(noticeIndex)
								.getNoticeid();
						noticetitle = notice.getText() + "";
					} else if (sepayApplication.noticeBeans.size() == 0) {
						notice.setText(R.string.nonoticeid);
						noticeid = "";
					}
					// Reposting from the handler keeps the rotation running every 2000 ms for as
					// long as the handler stays alive.
					sepayApplication.unpaidHandler.postDelayed(
							sepayApplication.unpaidRunnable, 2000);
					break;
				}

			}
		};
		sepayApplication.unpaidHandler.postDelayed(
				sepayApplication.unpaidRunnable, 2000);
		// Marks on the application that the notice rotation loop has been started.
		sepayApplication.unpaystart = true;
	}
}
