/*
 * An adapter for unpaid bills. Each row shows the period, the item name and the amount due, plus
 * an extra installment line when an installment amount is present. Rows are recycled, so both
 * branches set the installment line's visibility and the amount line's bottom margin on every
 * call. That way a row never keeps the look of the bill it showed before.
 */
package com.bs.sepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bs.sepay.R;
import com.bs.sepay.entity.UnPaybillBean;
import com.bs.sepay.tools.Tools;

import java.util.ArrayList;

/**未缴费的项目*/
public class Paychecklist extends BaseAdapter {
	private ArrayList<UnPaybillBean> Results;
	private UnPaybillBean data;
	private Context context;

	public Paychecklist(ArrayList<UnPaybillBean> mResults, Context context) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.paycheckbilldetailitem, null);
		}
		data = (UnPaybillBean) getItem(position);
		TextView tx1 = (TextView)convertView.findViewById(R.id.dataduring);
		tx1.setText("收费期间:"+data.getF_year());
		TextView tx2 = (TextView)convertView.findViewById(R.id.payitem);
		tx2.setText("收费项目:"+data.getF_name());
		TextView tx3 = (TextView)convertView.findViewById(R.id.money);
		TextView fqtext = (TextView)convertView.findViewById(R.id.fqmoney);
		// Tools.isNullStr on the installment amount picks the branch. With no installment, only
		// the amount line shows, and it takes the margin fqtext has in the layout.
		if (Tools.isNullStr(data.getFqmoney())) {
			tx3.setText("应缴金额(元):"+data.getF_arrearagemoney());
			fqtext.setVisibility(View.GONE);
			//复用的行可能去掉过下边距：恢复为布局中的值（与分期金额行相同）
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tx3.getLayoutParams();
			// The margin is copied from fqtext's params, which this adapter never changes, so the
			// layout value is always available to restore.
			layoutParams.bottomMargin=((LinearLayout.LayoutParams)fqtext.getLayoutParams()).bottomMargin;
			tx3.setLayoutParams(layoutParams);
		}else {
			fqtext.setVisibility(View.VISIBLE);
			tx3.setText("应缴金额(元):"+data.getF_arrearagemoney());
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)tx3.getLayoutParams();  
			// When the installment line is shown below the amount, the amount's bottom margin
			// drops to 0 so no gap separates the two lines.
			layoutParams.bottomMargin=0;
			tx3.setLayoutParams(layoutParams);
			fqtext.setText(data.getFqmoney());
		}
		return convertView;
	}

}
