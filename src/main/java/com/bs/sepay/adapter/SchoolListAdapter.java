/*
 * Feeds a ListView with schools and builds each row in code: a grey letter header above the school
 * name. setData swaps the backing list and refreshes. getView compares each school's sort letter
 * with the one before it, so only the first school of each group shows the header, which works
 * only if the list is already grouped by letter.
 */
package com.bs.sepay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bs.sepay.entity.SchoolBean;

import java.util.ArrayList;
import java.util.List;

/** 学校列表，按首字母分组 */
public class SchoolListAdapter extends BaseAdapter {
	private Context context;
	private List<SchoolBean> list = new ArrayList<SchoolBean>();

	public SchoolListAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<SchoolBean> list) {
		// A null list becomes an empty one, so getCount and getItem never touch null.
		this.list = list == null ? new ArrayList<SchoolBean>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SchoolBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Paddings are in dp, turned into pixels. On a density of 2.0, 10 dp gives 20 px, and
			// the header uses half of that top and bottom.
			float density = context.getResources().getDisplayMetrics().density;
			int padding = (int) (10 * density);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			holder = new ViewHolder();
			holder.letter = new TextView(context);
			holder.letter.setPadding(padding, padding / 2, padding, padding / 2);
			holder.letter.setBackgroundColor(Color.parseColor("#EEEEEE"));
			holder.letter.setTextColor(Color.GRAY);
			layout.addView(holder.letter);
			holder.name = new TextView(context);
			holder.name.setPadding(padding, padding, padding, padding);
			holder.name.setTextColor(Color.BLACK);
			holder.name.setTextSize(16);
			layout.addView(holder.name);
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SchoolBean bean = getItem(position);
		String letter = bean.getSortLetters();
		// 每个字母的第一个学校上面显示字母
		if (position == 0 || !String.valueOf(letter).equals(String.valueOf(getItem(position - 1).getSortLetters()))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(letter);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(bean.getSchoolname());
		return convertView;
	}

	private static class ViewHolder {
		TextView letter;
		TextView name;
	}
}
