/*
 * Shows the bills the user ticked elsewhere (held in sepayApplication.checkedUnPaybillBeans),
 * totals them, and lets the user submit payment while the agreement box is ticked. onCreate binds
 * the views in getid, computes allmoney and fills the list in setitemdata, then attaches handlers
 * in setlistener. Pressing gopay posts the bills as JSON to paymoney.do. If the reply allows
 * withholding, a web view opens with a query built from that reply, and a dialog lets the user ask
 * ifpaysuccess.do for the result or give up. Order fields from the reply are kept on the activity
 * so the dialog's later callbacks can reuse them.
 */
package com.bs.sepay.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.adapter.Paychecklist;
import com.bs.sepay.base.BaseActivity;
import com.bs.sepay.tools.JSONHelper;
import com.bs.sepay.tools.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

/*缴费结果确认页*/
public class PaybillCheck extends BaseActivity {
	/**
	 * Total of sum rounded half-up to two decimals; shown in the footer and the result dialog, and
	 * sent as F_TOLMONEY.
	 */
	float allmoney=0;
	/**
	 * Running unrounded total that setitemdata adds each bill's amount to, starting from 0.
	 */
	float sum=0;
	/**
	 * Amount text of the bill currently being summed in setitemdata; it may contain comma
	 * grouping.
	 */
	private String all;
	private View backlayout;

	private Button gopay,agree,refuse;
	private Button paysuccess,payfailed;
	private View fitcheck;
	private ListView listView;
	private Paychecklist adapter;
	private TextView allpaymoney;
	private TextView readtext,agreebook,payno,paymoney;
	private CheckBox checkread;
	/**
	 * Initial checkbox state; true, so the box starts ticked and gopay starts enabled.
	 */
	private boolean ifcheck=true;
	private ImageView  threeimage;
	private TextView text1,text2,text3,text4,text5,text6;
	private TextView titlename;   
	private Button backview;
	private AlertDialog dialog; 
	/**
	 * payState from ifpaysuccess.do; only "1", "2" and "3" are acted on.
	 */
	String paystate;

	/**
	 * Filled from the paymoney.do reply when ifdaikou is "1", and read later by the result dialog
	 * and its paysuccess handler.
	 */
	private String macValue,orgURL,orgPara,ordNum,ordDate,ordTime,phoneNo,feeData,siteCode;
	private String appName; //应用标识
	private String appVersion; //应用版本
	private String ifdaikou; //能否代扣
	private String orgUnicode; //单位唯一编码
	
	
	protected AlertDialog.Builder mAlertBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, and setFeatureInt after it, for
		// the custom title to apply.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);  
		setContentView(R.layout.paybillcheck_layout);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_layout); 
		// Dismissed at the end of setitemdata.
		showLoadingDialog(getString(R.string.loading_dialog_hint4));
		// getid must run first because setitemdata uses listView, and setlistener prints allmoney,
		// which setitemdata computes.
		getid();
		setitemdata();
		setlistener();
		}

	private void getid() {
		titlename=(TextView)findViewById(R.id.titlename);
		titlename.setText(R.string.checkpay);
		titlename.setVisibility(View.VISIBLE);
		titlename.setTextColor(Color.WHITE);
		backview=(Button)findViewById(R.id.backview);
		backview.setVisibility(View.VISIBLE);
		allpaymoney=(TextView)findViewById(R.id.allpaymoney);
		readtext=(TextView)findViewById(R.id.readtext);
		gopay=(Button)findViewById(R.id.gopay);
		gopay.setEnabled(true);
		checkread=(CheckBox)findViewById(R.id.checkread);
		checkread.setChecked(ifcheck);
		backlayout=findViewById(R.id.backlayout);
		backlayout.setVisibility(View.VISIBLE);
		fitcheck=findViewById(R.id.fircheck);
		fitcheck.setVisibility(View.VISIBLE);
		listView=(ListView)findViewById(R.id.paylist);
	}

	public void setlistener(){
		backview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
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
		// allmoney is already final here because setitemdata ran before setlistener.
		allpaymoney.setText(Tools.priceformat(allmoney));
		readtext.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				
				// A new dialog is built on each tap; show() runs before the window's content is
				// replaced with the agreement layout.
				mAlertBuilder = new AlertDialog.Builder(PaybillCheck.this);
				AlertDialog agreeDialog = mAlertBuilder.create();
				agreeDialog.show();
				Window window  = agreeDialog.getWindow(); 
				window.setContentView(R.layout.gareebook_layout);
				agreeDialog.setCanceledOnTouchOutside(true);
				agreebook=(TextView)window.findViewById(R.id.agreebook);
				// The agreement text is held on the application as HTML and rendered through
				// Html.fromHtml.
				Spanned text=Html.fromHtml(sepayApplication.agreebook);
				agreebook.setText(text);
			}
		});
		checkread.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// gopay is usable only while the box is ticked; the text colour follows the
				// enabled state.
				if(checkread.isChecked()){
					gopay.setEnabled(true);
					gopay.setTextColor(getResources().getColor(R.color.white));
				}else{
					gopay.setEnabled(false);
					gopay.setTextColor(getResources().getColor(R.color.textcolor));
				}
			}
		});
		gopay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String userid=sepayApplication.student.getUsercode();
				List<Map<String, Object>> itemList = new ArrayList<Map<String,Object>>();
				Map<String, Object> itemData = new HashMap<String, Object>();
				Map<String, Object> item = null;
				// Builds one map per checked bill. F_MONEY takes the text after the first colon of
				// Fqmoney when it is present (for example "x:120.00" gives "120.00"); otherwise it
				// takes the arrears amount. Every item carries the same total in F_TOLMONEY.
				for(int i=0,size=sepayApplication.checkedUnPaybillBeans.size();i<size;i++){
					item = new HashMap<String, Object>();
					item.put("F_TOLMONEY", allmoney);
					item.put("F_CHARGE_ID", sepayApplication.checkedUnPaybillBeans.get(i).getF_charge_id());
					item.put("F_PERIODID", sepayApplication.checkedUnPaybillBeans.get(i).getF_interregional_id());
					if(!Tools.isNullStr(sepayApplication.checkedUnPaybillBeans.get(i).getFqmoney())){
						item.put("F_MONEY", String.valueOf(sepayApplication.checkedUnPaybillBeans.get(i).getFqmoney()).split(":")[1]);
					}else if(Tools.isNullStr(sepayApplication.checkedUnPaybillBeans.get(i).getFqmoney())){
						item.put("F_MONEY", sepayApplication.checkedUnPaybillBeans.get(i).getF_arrearagemoney());
					}
					item.put("F_CHARGE_NAME",null);
					item.put("F_PERIOD_NAME",sepayApplication.checkedUnPaybillBeans.get(i).getF_year());
					item.put("F_STANDARD", sepayApplication.checkedUnPaybillBeans.get(i).getF_money());
					itemList.add(item);
				}
				// The item list goes under the "data" key and is serialized to JSON as the
				// billitem parameter.
				itemData.put("data",itemList );
				String billitem=JSONHelper.toJSON(itemData);
				FinalHttp fh=new FinalHttp();
				AjaxParams ajp=new AjaxParams();
				ajp.put("userid", userid);
				ajp.put("pwd", Tools.getPwd(PaybillCheck.this));
				ajp.put("schoolcode", sepayApplication.schoolcode);
				ajp.put("billitem",billitem);
				ajp.put("token", Tools.getToken(PaybillCheck.this));
				fh.addHeader("Cookie", "JSESSIONID="+sepayApplication.sessionid);
				// Dismissed in the callback branches below before each one moves on.
				showLoadingDialog(getString(R.string.loading_dialog_hint4));
				fh.post(Tools.url("unpaidbill/paymoney.do"), ajp, new AjaxCallBack<Object>() {
					@Override
					public void onSuccess(Object t) {
						try {
							JSONObject obj=new JSONObject(t.toString());
							String state=String.valueOf(obj.get("state"));
							String msg=String.valueOf(obj.get("msg"));
							// A state of "1" means the request was accepted; any other state is
							// treated as a lost login, which shows a toast, sends the offline
							// broadcast and clears the user buffer.
							if(state.equals("1")){
								JSONObject data=obj.getJSONObject("data");
								ifdaikou = String.valueOf(data.get("ifdaikou"));
								if(ifdaikou.equals("1")){ //可以代扣
									  appName=String.valueOf(data.get("appName")); 
									  appVersion=String.valueOf(data.get("appVersion")); 
									  siteCode=String.valueOf(data.get("siteCode")); 
									  orgURL=String.valueOf(data.get("orgURL")); 
									  orgPara=String.valueOf(data.get("orgPara")); 
									  macValue=String.valueOf(data.get("macValue")); 
									  ordNum=String.valueOf(data.get("ordNum")); 
									  ordDate=String.valueOf(data.get("ordDate")); 
									  ordTime=String.valueOf(data.get("ordTime")); 
									  phoneNo=String.valueOf(data.get("ordTime")); 
									  feeData=String.valueOf(data.get("feeData")); 
									  orgUnicode=String.valueOf(data.get("orgUnicode")); 
									  
									  // Reply values are concatenated without encoding, except
									  // feeData, whose "+" signs become "%2B" so they are not
									  // decoded as spaces.
									  String query = "appName=" + data.get("appName")
											+ "&appVersion=" + data.get("appVersion")
											+ "&siteCode=" + data.get("siteCode")
											+ "&orgURL=" + data.get("orgURL")
											+ "&orgPara=" + data.get("orgPara")
											+ "&macValue=" + data.get("macValue")
											+ "&ordNum=" + data.get("ordNum")
											+ "&ordDate=" + data.get("ordDate")
											+ "&ordTime=" + data.get("ordTime")
											+ "&phoneNo=" 						//手机
											+"&feeData=" + String.valueOf(data.get("feeData")).replace("+", "%2B")
											+"&device=" + "WAP"					//手机
											;
									 
									dismissLoadingDialog();
									Intent intent = new Intent(PaybillCheck.this ,TicketWebviewactivity.class);
									Bundle bundle = new Bundle();
									// The URL passed to the web view is sendURL, then "?", then
									// the query, stored under the "ticketurl" key.
									bundle.putString("ticketurl", data.get("sendURL")+"?"+query);
									intent.putExtras(bundle);
									startActivity(intent);
									  
									// The result dialog is opened right after the web view starts.
									// The key listener consumes the first back press (repeat count
									// 0), so the back key does not close the dialog.
									final Window window=sepayApplication.dialogcant(PaybillCheck.this,R.layout.payattention_layout);
									DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {  
									    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
									        if (keyCode == KeyEvent.KEYCODE_BACK &&event.getRepeatCount() == 0) {  
									            return true;  
									        }
									        else {
									            return false;
									        }
									    }
									};
									// The listener is set on the application's shared dialog,
									// which the handlers below also dismiss.
									sepayApplication.dialog.setOnKeyListener(keylistener);
									
									payno=(TextView)window.findViewById(R.id.payno);
									paymoney=(TextView)window.findViewById(R.id.paymoney);
									payno.setText(ordNum);
									paymoney.setText(Tools.priceformat2(allmoney));
									paysuccess=(Button)window.findViewById(R.id.paysuccess);
									payfailed=(Button)window.findViewById(R.id.payfailed);
									paysuccess.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											FinalHttp fh=new FinalHttp();
											AjaxParams ajp=new AjaxParams();
											// Reuses the order fields saved from the paymoney.do
											// reply so the server can look up this order.
											ajp.put("ordNum",ordNum);
											ajp.put("ordDate",ordDate);
											ajp.put("orgUnicode",orgUnicode);
											ajp.put("token", Tools.getToken(PaybillCheck.this));
											fh.addHeader("Cookie", "JSESSIONID="+sepayApplication.sessionid);
											fh.post(Tools.url("unpaidbill/ifpaysuccess.do"), ajp, new AjaxCallBack<Object>() {
												@Override
												public void onSuccess(Object t) {
													try {
														JSONObject obj=new JSONObject(t.toString());
														String state=String.valueOf(obj.get("state"));
														String msg=String.valueOf(obj.get("msg"));
														if(state.equals("1")){
															JSONObject data=obj.getJSONObject("data");
															String code=String.valueOf(data.get("code"));
															paystate=String.valueOf(data.get("payState"));
															// Any code other than "000" shows the reply's
															// description. Only with "000" is payState checked:
															// "1" is success, "2" is failure and "3" is no
															// success result received. Any other payState leaves
															// the dialog open.
															if(!code.equals("000")){
																sepayApplication.dialog.dismiss();
																sepayApplication.showShortToast(String.valueOf(data.get("description")));
															}else if(paystate.equals("1")){
																sepayApplication.dialog.dismiss();
																sepayApplication.showShortToast("支付成功");
																// Closes this page and reloads both the paid and
																// unpaid fragments so their lists show the new
																// state.
																finish();
																sepayApplication.sepaidfragment.init();
																sepayApplication.unpaidexpendfragment.init();
															}else if(paystate.equals("2")){
																sepayApplication.dialog.dismiss();
																sepayApplication.showShortToast("支付失败");
															}else if(paystate.equals("3")){
																sepayApplication.dialog.dismiss();
																sepayApplication.showShortToast("未收到e缴通的成功缴费结果");
															}
														}else{
															sepayApplication.showShortToast(R.string.login_relogin);
															Tools.OffLinesendBroascast(PaybillCheck.this);
															Tools.deleteUserBuffer(PaybillCheck.this);
														}
													} catch (JSONException e) {
														sepayApplication.showShortToast(R.string.toast_hint4);
														e.printStackTrace();
													}
												}
												@Override
												public void onFailure(Throwable t, String strMsg) {
													// A network failure closes the dialog and shows a
													// message instead of a result.
													sepayApplication.dialog.dismiss();
													sepayApplication.showShortToast(R.string.checklongtime);
												}
											});
											
											
										}
									});
									
									// Giving up closes the dialog and the page and reloads both
									// lists, without asking the server.
									payfailed.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											sepayApplication.dialog.dismiss();
											finish();
											sepayApplication.sepaidfragment.init();
											sepayApplication.unpaidexpendfragment.init();
										}
									});
									
									
								}else if(ifdaikou.equals("0")){ //暂时不能缴费 银行正在扣款中
									dismissLoadingDialog();
									sepayApplication.showShortToast("银行正在扣款，暂时不能缴费！");
								}
							}else{
								sepayApplication.showShortToast(R.string.login_relogin);
								dismissLoadingDialog();
								Tools.OffLinesendBroascast(PaybillCheck.this);
								Tools.deleteUserBuffer(PaybillCheck.this);				
							}
						} catch (JSONException e) {
							sepayApplication.showShortToast(R.string.toast_hint4);
							dismissLoadingDialog();
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable t, String strMsg) {
						// A network failure on the pay request shows a timeout message.
						sepayApplication.showShortToast(R.string.paytimeout);
						dismissLoadingDialog();	
					}
				});		
					
			}
		});
	}
 
	/**
	 * For each checked bill, the amount text is picked as in gopay: the part after the colon of
	 * Fqmoney, else the arrears amount, else "0". Commas are removed, the result is parsed as a
	 * float and added to sum, and allmoney is re-rounded after each bill. For example, "1,200.50"
	 * and "99.5" give 1200.5 + 99.5 = 1300.0, shown as 1300.00.
	 */
	public void setitemdata(){
		for(int i=0;i<sepayApplication.checkedUnPaybillBeans.size();i++){
			if(!Tools.isNullStr(sepayApplication.checkedUnPaybillBeans.get(i).getFqmoney())){
				all=String.valueOf(sepayApplication.checkedUnPaybillBeans.get(i).getFqmoney()).split(":")[1];
			  }else{
				  if(!Tools.isNullStr(sepayApplication.checkedUnPaybillBeans.get(i).getF_arrearagemoney())){
					   all=String.valueOf(sepayApplication.checkedUnPaybillBeans.get(i).getF_arrearagemoney());
				  }else{
					   all="0";
				  }
			  }
			String t="";
			// Joins the comma-split pieces so grouped text such as "1,200.50" parses as "1200.50".
			if(all.indexOf(",")!=-1){
				String[] ss=all.split(",");
				for(int j=0; j<ss.length; j++) {  
	                  t += ss[j];  
	              }  
			  }else {
				  t=all;
			  }
			sum+=Float.valueOf(t);
			allmoney=new BigDecimal(sum).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		// The adapter receives the same checked list that was summed.
		adapter=new Paychecklist(sepayApplication.checkedUnPaybillBeans, PaybillCheck.this);
		listView.setAdapter(adapter);
		// Closes the loading dialog opened in onCreate.
		dismissLoadingDialog();
	}
	
}
