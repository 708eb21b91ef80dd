/*
 * Fills a ListView with the steps of a parcel's delivery history, one row per entry in the given
 * list. The first row is drawn with the darker point icon and text colour as the current status,
 * and later rows in a lighter grey. Each row's timeline connector is hidden on the last entry.
 * Each entry's "time" value is split at a space into a date part and a time part.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 物流信息ListView的适配器
 */
public class LogisticsQueryAdapter extends BaseAdapter {
    /**
     * Entry 0 is treated as the newest status; each map needs "time" and "address" keys.
     */
    private ArrayList<HashMap<String, String>> kuaidiList;
    private Activity mActivity;

    public LogisticsQueryAdapter(ArrayList<HashMap<String, String>> kuaidiList, Activity activity) {
        this.kuaidiList = kuaidiList;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return kuaidiList.size();
    }

    @Override
    public Object getItem(int position) {
        return kuaidiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply list positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        // Views are inflated only when no recycled row is supplied; the holder stored in the tag
        // avoids repeated view lookups on reuse.
        if (convertView == null) {
            // 减少findviewbyid的次数 提高效率
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.logistics_query_item, null);
            holder.iv_point = (ImageView) convertView.findViewById(R.id.iv_point);
            holder.tv_year = (TextView) convertView.findViewById(R.id.tv_year);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.view = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the icon and all three colours, because a recycled row may still carry
        // the highlight from position 0.
        if (position == 0) {
            //当且仅当该项位于第一位即是快递当前状态  改变状态UI图片和文本颜色
            holder.iv_point.setBackgroundResource(R.mipmap.point);
            holder.tv_time.setTextColor(Color.parseColor("#666666"));
            holder.tv_year.setTextColor(Color.parseColor("#666666"));
            holder.tv_address.setTextColor(Color.parseColor("#666666"));
        } else {
            holder.iv_point.setBackgroundResource(R.mipmap.point_kuaidi);
            holder.tv_time.setTextColor(Color.parseColor("#a7a7a7"));
            holder.tv_year.setTextColor(Color.parseColor("#a7a7a7"));
            holder.tv_address.setTextColor(Color.parseColor("#a7a7a7"));
        }

        // 当到达最后一行时，去掉线段
        if (position == kuaidiList.size() - 1) {
            // INVISIBLE keeps the connector's space in the layout so the last row's height matches
            // the others; the else branch restores it on recycled rows.
            holder.view.setVisibility(View.INVISIBLE);
        } else {
            holder.view.setVisibility(View.VISIBLE);
        }

        // "time" must contain at least one space. With no space, split returns one element and
        // timearr[1] throws ArrayIndexOutOfBoundsException. Anything after a second space is not
        // shown.
        String[] timearr = kuaidiList.get(position).get("time").split(" ");//将时间拆开  Time的数据格式是 年-月 空格 时

        holder.tv_year.setText(timearr[0]);//年-月
        holder.tv_time.setText(timearr[1]);//时

        holder.tv_address.setText(kuaidiList.get(position).get("address"));//地址
        return convertView;
    }
    class ViewHolder {
        public ImageView iv_point;
        public TextView tv_year;
        public TextView tv_time;
        public TextView tv_address;
        public View view;
    }
}
