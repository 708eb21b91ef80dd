/*
 * Loads each image URL in the list into a grid cell with Glide. A ViewHolder kept in the view tag
 * lets recycled cells skip findViewById.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;

/**
 * 评论图片的九宫格适配器
 * One thumbnail per full image URL. The item views take no clicks, so a tap reaches the grid's
 * OnItemClickListener.
 */
public class MyGridViewCommodityAdapter extends BaseAdapter {
	private ArrayList<String> mImgList;
	private Activity mActivity;

	public MyGridViewCommodityAdapter(ArrayList<String> imgList, Activity activity) {
		this.mImgList = imgList;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		// The size is read on every call, so the grid shows list changes only after it is
		// refreshed.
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
			convertView = View.inflate(mActivity, R.layout.gridview_commodity_item, null);
			holder.iv_img = (ImageView) convertView.findViewById(R.id.iv_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Glide ties the load to the activity's lifecycle. Calling into on a recycled ImageView
		// replaces that view's earlier request, so fast scrolling does not leave a stale picture
		// in a cell. A failed load shows location_image_logo. DiskCacheStrategy.SOURCE keeps the
		// original download on disk.
		Glide.with(mActivity)
				.load(mImgList.get(position))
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
