/*
 * Fills a ListView with name and description pairs, one per map in the given list, using the
 * holder pattern to reuse row views. The list is held by reference, so the caller must call
 * notifyDataSetChanged after changing it.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品详情页mListview适配器
 * 
 */

public class MyListviewGoodsTipsAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> mTipsList;
	private Activity mActivity;

	public MyListviewGoodsTipsAdapter(ArrayList<HashMap<String, String>> tipsList,Activity activity) {
		this.mTipsList = tipsList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mTipsList.size();
	}

	@Override
	public Object getItem(int i) {
		return mTipsList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A new row layout is inflated only when no recycled view is passed in, and the holder is
		// stored as its tag for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.goodstips_listview_item, null);
			
			holder.tv_tips = (TextView) convertView
					.findViewById(R.id.tv_tips);
			holder.tv_tips_content = (TextView) convertView
					.findViewById(R.id.tv_tips_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Every map needs the keys name and desc; a missing key puts null into the text view.
		holder.tv_tips.setText(mTipsList.get(position).get("name"));
		holder.tv_tips_content.setText(mTipsList.get(position).get("desc"));
		
		return convertView;
	}

	class ViewHolder {
		public TextView tv_tips;
		public TextView tv_tips_content;
	}
}
