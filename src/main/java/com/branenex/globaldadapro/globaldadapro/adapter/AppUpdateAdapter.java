/*
 * Feeds a ListView one text row per line of update notes. Recycled rows are reused through a
 * ViewHolder stored in each view's tag.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;

/**
 * 版本更新对话框中的更新内容列表
 */
public class AppUpdateAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied. Changes the caller makes appear only after
	 * notifyDataSetChanged.
	 */
	private ArrayList<String> mList;
	private Activity mActivity;

	public AppUpdateAdapter(ArrayList<String> list, Activity activity) {
		this.mList = list;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A row is inflated only when the ListView has none to recycle. Otherwise the holder saved
		// with setTag supplies the TextView without another findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.app_update_item, null);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_content.setText(mList.get(position));
		return convertView;
	}

	class ViewHolder {
		TextView tv_content;
	}
}
