/*
 * Renders a nested list with one row per warehouse group of an order, showing the group's name
 * above a horizontal strip of product images. Each group is a list of product maps. The row label
 * comes from the first map's "kuname", and every map's "img" gets its own ImageView.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.orderadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 订单管理里一个订单的仓库（供应商）分组：每行显示供应商名称和该组商品的图片。
 * 每组的 map 含 "img"（完整图片地址）和 "kuname"（供应商名称），名称取自组内第一项。
 */
public class OrderManagementKuItemAdapter extends BaseAdapter {

    private ArrayList<ArrayList<HashMap<String, String>>> kuList;
    private Activity mActivity;

    public OrderManagementKuItemAdapter(ArrayList<ArrayList<HashMap<String, String>>> kuList, Activity activity) {
        this.kuList = kuList;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return kuList.size();
    }

    @Override
    public Object getItem(int i) {
        return kuList.get(i);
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
            convertView = View.inflate(mActivity, R.layout.order_management_kuitem, null);
            holder.kuname = (TextView) convertView.findViewById(R.id.kuname);
            holder.ll_goodsImg = (LinearLayout) convertView.findViewById(R.id.ll_goodsImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ArrayList<HashMap<String, String>> imgList = kuList.get(position);
        // An empty group shows an empty name instead of reading a first element that does not
        // exist.
        holder.kuname.setText(imgList.size() > 0 ? imgList.get(0).get("kuname") : "");
        // 重新填充商品图片，复用的行不保留上一组的图片
        holder.ll_goodsImg.removeAllViews();
        // Size and gap are given in dp and converted to pixels with DisplayUtil.dipToPix, so each
        // thumbnail is 60dp square with a 5dp right margin.
        int size = DisplayUtil.dipToPix(mActivity, 60);
        int margin = DisplayUtil.dipToPix(mActivity, 5);
        for (int i = 0; i < imgList.size(); i++) {
            // ImageViews are created new on each bind rather than recycled, so a group of n
            // products adds n views every time the row is bound.
            ImageView imageView = new ImageView(mActivity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.rightMargin = margin;
            imageView.setLayoutParams(params);
            Glide.with(mActivity).load(imgList.get(i).get("img")).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            holder.ll_goodsImg.addView(imageView);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView kuname;
        public LinearLayout ll_goodsImg;
    }
}
