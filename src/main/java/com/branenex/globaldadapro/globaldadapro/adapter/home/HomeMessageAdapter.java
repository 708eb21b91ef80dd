/*
 * Lists messages in a ListView and reuses row views through a ViewHolder kept in each row's tag.
 * Each row shows the title, time and image from its map. A tap opens CurrencyWebViewActivity with
 * the row's "url", "title" and "rgb" passed as intent extras.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 消息通知列表适配器
 */
public class HomeMessageAdapter extends BaseAdapter {
	/**
	 * Each row map supplies "title", "time", "img" and "url", and may supply "rgb".
	 */
	private ArrayList<HashMap<String, String>> messageList;
	private Activity mActivity;

	public HomeMessageAdapter(ArrayList<HashMap<String, String>> messageList, Activity activity) {
		this.messageList = messageList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return messageList.size();
	}

	@Override
	public Object getItem(int i) {
		return messageList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mActivity, R.layout.homemessage_listview_item, null);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_title.setText(messageList.get(position).get("title"));
		holder.tv_time.setText(messageList.get(position).get("time"));
		// This load sets no error image or cache options, so Glide's defaults apply here.
		Glide.with(mActivity).load(messageList.get(position).get("img")).into(holder.iv_img);

		// 点击打开消息详情页面
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click listener is replaced on every getView call, so a recycled row always
				// opens the message for the position it shows now.
				Intent intent = new Intent();
				intent.setClass(mActivity, CurrencyWebViewActivity.class);
				intent.putExtra("url", messageList.get(position).get("url"));
				intent.putExtra("title", messageList.get(position).get("title"));
				// HashMap.get returns null for a missing key, so a map without "rgb" passes a null
				// extra.
				intent.putExtra("rgb", messageList.get(position).get("rgb"));
				mActivity.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tv_title;
		public TextView tv_time;
		public ImageView iv_img;
	}
}
