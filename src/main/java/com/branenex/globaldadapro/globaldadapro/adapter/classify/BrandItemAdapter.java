/*
 * Feeds a grid of brands from two parallel lists, where imgList holds the image address and
 * nameList the name for the same index. getView reuses inflated cells through a ViewHolder stored
 * in each cell's tag, then loads the image with Glide and sets the name.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.classify;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;

/**
 * 品牌页热门品牌表格的适配器：每格显示品牌logo和名称。点击由表格的OnItemClickListener处理
 */
public class BrandItemAdapter extends BaseAdapter {
    /**
     * Must be at least as long as nameList, because getCount uses nameList's size and getView
     * reads imgList at the same index.
     */
    private ArrayList<String> imgList;
    private ArrayList<String> nameList;
    private Activity mActivity;

    public BrandItemAdapter(ArrayList<String> imgList, ArrayList<String> nameList, Activity activity) {
        this.imgList = imgList;
        this.nameList = nameList;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return nameList.size();
    }

    @Override
    public Object getItem(int i) {
        return nameList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new cell is inflated only when no recycled view is passed in, and the holder kept in
        // the tag saves repeated findViewById lookups when a cell is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.brand_item, null);
            holder.iv_brand = (ImageView) convertView.findViewById(R.id.iv_brand);
            holder.tv_brand = (TextView) convertView.findViewById(R.id.tv_brand);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Glide shows the location_image_logo mipmap if loading fails, and
        // DiskCacheStrategy.SOURCE keeps the downloaded source data on disk.
        Glide.with(mActivity).load(imgList.get(position))
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(holder.iv_brand);
        holder.tv_brand.setText(nameList.get(position));
        return convertView;
    }

    class ViewHolder {
        public ImageView iv_brand;
        public TextView tv_brand;
    }
}
