/*
 * Shows product detail pictures in a ListView, one per row. Each picture is stretched to the
 * screen width and given a height from its own ratio, so every row has its final size before Glide
 * finishes loading.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品详情图片列表适配器
 * Each row map supplies "desc_img" (a full image URL) and "ratio" (height / width as text). The
 * image is shown at full screen width with height = width × ratio.
 */
public class MyListviewCommodityAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, String>> mImgList;
	private Activity mActivity;

	public MyListviewCommodityAdapter(ArrayList<HashMap<String, String>> imgList, Activity activity) {
		this.mImgList = imgList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return mImgList.size();
	}

	@Override
	public Object getItem(int i) {
		return mImgList.get(i);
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
			convertView = View.inflate(mActivity, R.layout.listview_commodity_item, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The width is read again for every row. It is the full display width, not the ListView's
		// own width.
		DisplayMetrics metric = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// The height is the width times the parsed ratio, truncated to an int. For example, a
		// 1080-pixel screen with ratio "0.75" gives 810 pixels. A missing or non-numeric ratio
		// makes Double.valueOf throw.
		int height = (int) (width * Double.valueOf(mImgList.get(position).get("ratio")));
		// Fixed pixel sizes are set before the load starts, so the row already has its final
		// height while the image is still downloading.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		holder.iv_img.setLayoutParams(params);
		Glide.with(mActivity)
				.load(mImgList.get(position).get("desc_img"))
				.error(R.mipmap.location_image_logo)
				.skipMemoryCache(false)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(holder.iv_img);
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_img;
	}
}
