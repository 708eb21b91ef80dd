/*
 * Shows delivery tracking entries, each a time and address pair, in a ListView with reused row
 * views. Row styling depends on where a row falls in the list: the first entry gets a distinct
 * marker and darker text, and the last entry hides one child view.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 物流查询的适配器
 * 
 */

public class NewLogisticsQueryAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> kuaidiList;
	private Activity mActivity;

	public NewLogisticsQueryAdapter(ArrayList<HashMap<String, String>> kuaidiList, Activity activity) {
		this.kuaidiList = kuaidiList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return kuaidiList.size();
	}

	@Override
	public Object getItem(int i) {
		return kuaidiList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.new_logistics_query_item, null);
			
			holder.iv_point = (ImageView) convertView
					.findViewById(R.id.iv_point);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.view = convertView.findViewById(R.id.view);
			holder.ll_index=(LinearLayout)convertView.findViewById(R.id.ll_index);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only index 0 gets the location icon and #1c1c1c text; every other row is reset to the
		// other icon and #666666, so recycled rows keep no leftover styling.
		if (position==0) {
			holder.iv_point.setBackgroundResource(R.mipmap.location);
			holder.tv_address.setTextColor(Color.parseColor("#1c1c1c"));
		} else {
			holder.iv_point.setBackgroundResource(R.mipmap.break_mark);
			holder.tv_address.setTextColor(Color.parseColor("#666666"));
		}
		
		// The last row, for example index 4 in a list of 5, hides the view with INVISIBLE, which
		// keeps its space; a single-entry list is both first and last.
		if (position + 1 == kuaidiList.size()) {
			holder.view.setVisibility(View.INVISIBLE);
		} else {
			holder.view.setVisibility(View.VISIBLE);
		}

		
		holder.tv_time.setText(kuaidiList.get(position).get("time"));
		holder.tv_address.setText(kuaidiList.get(position).get("address"));

		return convertView;
	}

	class ViewHolder {
		public ImageView iv_point;
		public TextView tv_time;
		public TextView tv_address;
		public View view;
		public LinearLayout ll_index;
	}
}
