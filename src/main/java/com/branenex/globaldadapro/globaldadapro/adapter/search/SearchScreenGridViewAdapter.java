/*
 * Fills the brand/category grid in the search filter popup, one cell per map in the caller's list.
 * Each cell shows the map's "name" value, and rows are recycled through the ViewHolder kept in the
 * view's tag.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索结果页筛选弹窗里的品牌/分类表格，每格显示map的"name"。点击由搜索结果页处理
 */
public class SearchScreenGridViewAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list;
    private Activity mActivity;

    public SearchScreenGridViewAdapter(ArrayList<HashMap<String, String>> list, Activity activity) {
        this.list = list;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // The count is read straight from the caller's list, so rows added to or removed from it
        // appear on the grid's next redraw.
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A fresh cell is inflated only when no recycled view is offered; otherwise the TextView
        // lookup cached in the tag is reused.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.search_screen_grid_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // An entry without a name shows an empty cell.
        holder.tv_name.setText(list.get(position).get("name"));
        return convertView;
    }

    class ViewHolder {
        public TextView tv_name;
    }
}
