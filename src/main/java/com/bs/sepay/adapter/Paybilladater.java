/*
 * An adapter for the paid-bills list, where each row shows the pay time, the pay type and the
 * amount. A tap opens Sepaidbilldetail with the bill number as billcode. A long press opens a
 * dialog through the application's dialog helper, showing the bill number, a detail link and, only
 * for online payments, an e-ticket link. That link posts payNo, payDate and token with the session
 * cookie to getelectticket.do and opens the returned address in TicketWebviewactivity. The
 * dialog's views are kept in fields that each long press overwrites, and both links close the
 * dialog through sepayApplication.dialog.
 */
package com.bs.sepay.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.activity.Sepaidbilldetail;
import com.bs.sepay.activity.TicketWebviewactivity;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.dialog.FlippingLoadingDialog;
import com.bs.sepay.entity.PaybillBean;
import com.bs.sepay.tools.Tools;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 已缴费两个项目连接adater
 */
public class Paybilladater extends BaseAdapter {
	private ArrayList<PaybillBean> Results;
	private TextView billnumber;
	private PaybillBean data;
	private Context context;
	private SEPAYApplication sepayApplication;
	private TextView billdetail;
	private TextView billdianzi;
	protected FlippingLoadingDialog mLoadingDialog;
	protected AlertDialog.Builder mAlertBuilder;
	private RelativeLayout biglayout;
	private String ticketurl;
	private AlertDialog dialog;

	public Paybilladater(ArrayList<PaybillBean> mResults, Context context) {
		this.Results = mResults;
		this.context = context;
	}

	@Override
	public int getCount() {
		return Results.size();
	}

	@Override
	public Object getItem(int position) {
		return Results.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The application is taken on every call. The listeners use it later to open the dialog,
		// send the cookie and show toasts.
		sepayApplication = (SEPAYApplication) context.getApplicationContext();
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(R.layout.text,
					null);

		}
		// Every row's getView replaces this field, so the listeners below read their bill by the
		// captured position rather than from it.
		data = (PaybillBean) getItem(position);
		TextView tx1 = (TextView) convertView.findViewById(R.id.tx1);
		tx1.setText("缴费时间:" + data.getTime());
		TextView tx2 = (TextView) convertView.findViewById(R.id.tx2);
		tx2.setText(data.getStytle());
		TextView tx3 = (TextView) convertView.findViewById(R.id.tx3);
		tx3.setText(data.getMoney());
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final PaybillBean data = (PaybillBean) getItem(position);//本行的账单，列表重绘时不变
				Window window = sepayApplication.dialog(context,
						R.layout.sepaidbillldialog_ayout);
				biglayout = (RelativeLayout) window
						.findViewById(R.id.biglayout);
				billdetail = (TextView) window.findViewById(R.id.billdetail);
				billdianzi = (TextView) window.findViewById(R.id.billdianzi);
				billnumber = (TextView) window.findViewById(R.id.billnumber);
				billnumber.setText(data.getBillnumber());
				String paystytle = data.getStytle();
				// A row whose type is exactly 网上缴费 gets a 360 px box with the e-ticket link
				// visible. Any other type gets a 240 px box with the link GONE, leaving only the
				// number and the detail link.
				if (paystytle.equals("网上缴费")) {
					ViewGroup.LayoutParams pp = biglayout.getLayoutParams();
					pp.height = 360;
					biglayout.setLayoutParams(pp);
					billdianzi.setVisibility(View.VISIBLE);	
				} else {
					ViewGroup.LayoutParams pp = biglayout.getLayoutParams();
					pp.height = 240;
					biglayout.setLayoutParams(pp);
					billdianzi.setVisibility(View.GONE);	
				}
				billdetail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String billcode = data.getBillnumber();
						Intent intent = new Intent(context,
								Sepaidbilldetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("billcode", billcode);
						intent.putExtras(bundle);
						context.startActivity(intent);
						// Closing sepayApplication.dialog assumes it is the dialog opened by this
						// long press.
						sepayApplication.dialog.cancel();
					}
				});
				billdianzi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FinalHttp fh = new FinalHttp();
						AjaxParams ajp = new AjaxParams();
						ajp.put("payNo",data.getBillnumber());
						ajp.put("payDate", data.getTime());
						ajp.put("token", Tools.getToken(context));
						fh.addHeader("Cookie","JSESSIONID="+sepayApplication.sessionid);
						fh.post(Tools.url("userbilldata/getelectticket.do"), ajp,new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								// A body of exactly "0" is handled like a lost login: a hint is
								// shown, an offline broadcast is sent and the user cache is
								// cleared. Any other body is taken as the ticket address.
								if(t.toString().equals("0")){
								sepayApplication.showShortToast(R.string.toast_hint5);
								Tools.OffLinesendBroascast(context);
								Tools.deleteUserBuffer(context);
								}else{
								ticketurl=t.toString();
								Intent intent = new Intent(context,TicketWebviewactivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("ticketurl", ticketurl);
								intent.putExtras(bundle);
								context.startActivity(intent);
								sepayApplication.dialog.cancel();
								}
							}
							@Override
							public void onFailure(Throwable t, String strMsg) {
								// On a failed request the same hint appears, but the dialog stays
								// open so the link can be tapped again.
								sepayApplication.showShortToast(R.string.toast_hint5);
							}
						});
					}
				});
				return true;//长按已处理，不再触发单击
			}
		});

		// On a tap, the row's bill is read again by position at that moment, then only its bill
		// number is passed on.
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				data = (PaybillBean) getItem(position);
				String billcode = data.getBillnumber();
				Intent intent = new Intent(context, Sepaidbilldetail.class);
				Bundle bundle = new Bundle();
				bundle.putString("billcode", billcode);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

}
