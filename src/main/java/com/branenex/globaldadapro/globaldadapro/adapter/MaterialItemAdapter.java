/*
 * Reuses the review image grid adapter unchanged for material images. It only passes the URL list
 * and the activity on to MyGridViewCommodityAdapter.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 素材库图片适配器
 * One grid cell per material image URL, shown as the review thumbnails are; taps are handled by the grid.
 */
public class MaterialItemAdapter extends MyGridViewCommodityAdapter {

	public MaterialItemAdapter(ArrayList<String> imgPath, Activity activity) {
		super(imgPath, activity);
	}
}
