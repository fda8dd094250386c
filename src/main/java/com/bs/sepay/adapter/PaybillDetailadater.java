/*
 * A list adapter that shows each bill-detail entry as three labelled lines: period, item and
 * amount in yuan. Rows are reused through convertView, and every call refills all three texts from
 * the bean at its position, so a recycled row never keeps old values.
 */
package com.bs.sepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.base.SEPAYApplication;
import com.bs.sepay.entity.PaybillDetailBean;

import java.util.ArrayList;

/**显示具体每个的账单项目*/
public class PaybillDetailadater extends BaseAdapter {
	private ArrayList<PaybillDetailBean> Results;
	private SEPAYApplication sepayApplication;
	private Context context;
	private PaybillDetailBean data;

	public PaybillDetailadater(ArrayList<PaybillDetailBean> mResults, Context context) {
		this.Results = mResults;
		this.context = context;
	}
	@Override
	public int getCount() {
		// The size is read on each call from the list passed to the constructor, which is held by
		// reference. Changes to that list appear after notifyDataSetChanged.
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
		sepayApplication = (SEPAYApplication) context.getApplicationContext();
		if (convertView == null) {

			// Inflating with a null parent means the root layout params from the XML are not
			// applied to the row.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.paybilldetailitem, null);

		}
		// data is a field that every getView call overwrites. It holds the current row only while
		// this method runs.
		data = (PaybillDetailBean) getItem(position);
		TextView tx1 = (TextView)convertView.findViewById(R.id.dataduring);
		tx1.setText("收费期间:"+data.getDuringdata());
		TextView tx2 = (TextView)convertView.findViewById(R.id.payitem);
		tx2.setText("收费项目:"+data.getPayitem());
		TextView tx3 = (TextView)convertView.findViewById(R.id.money);
		tx3.setText("金额(元):"+data.getMoney());
		
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			}
		});
		
		return convertView;
	}
	
}
