/*
 * Fills a grid with one text cell for each string in texts, and reuses cells through a ViewHolder
 * stored in each cell's tag.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;

/**
 * 搜索结果页头部的分类/品牌标签表格。点击由搜索结果页的OnItemClickListener处理
 */
public class SearchResultGridViewAdapter extends BaseAdapter {
    private ArrayList<String> texts;
    private Activity mActivity;

    public SearchResultGridViewAdapter(ArrayList<String> texts, Activity activity) {
        this.texts = texts;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // The grid shows exactly texts.size() cells, so an empty list shows none.
        return texts.size();
    }

    @Override
    public Object getItem(int i) {
        return texts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            // A cell is inflated only when no recycled view is passed in. Otherwise the holder
            // from its tag is reused and only the text is replaced.
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.searchresult_grid_item, null);
            holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_text.setText(texts.get(position));
        return convertView;
    }

    class ViewHolder {
        public TextView tv_text;
    }
}
