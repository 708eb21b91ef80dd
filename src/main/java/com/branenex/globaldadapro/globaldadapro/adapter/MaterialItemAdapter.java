package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

/**
 * 素材库图片适配器
 * One grid cell per material image. Each entry is a full image URL; taps are handled by the grid's
 * OnItemClickListener.
 */
public class MaterialItemAdapter extends BaseAdapter {
	private ArrayList<String> imgPath;
	private Activity mActivity;

	public MaterialItemAdapter(ArrayList<String> imgPath, Activity activity) {
		this.imgPath = imgPath;
		this.mActivity = activity;
	}

	@Override
	public int getCount() {
		return imgPath.size();
	}

	@Override
	public Object getItem(int i) {
		return imgPath.get(i);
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
			convertView = View.inflate(mActivity, R.layout.material_item, null);
			holder.iv_material = (ImageView) convertView.findViewById(R.id.iv_material);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Glide.with(mActivity)
				.load(imgPath.get(position))
				.error(R.mipmap.location_image_logo)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.into(holder.iv_material);
		return convertView;
	}

	class ViewHolder {
		public ImageView iv_material;
	}
}
