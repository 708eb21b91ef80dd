/*
 * Shows a ListView of plain strings and reuses rows through a ViewHolder kept in each row's tag.
 * Tapping a row starts SearchResultActivity with that string as "text", an empty "textId" and type
 * "sou".
 */
package com.branenex.globaldadapro.globaldadapro.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;

import java.util.ArrayList;

/**
 * 搜索页联想列表（货号）：每行一个文字，点击即按这个文字搜索
 */
public class HistoryListviewAdapter extends BaseAdapter {
    /**
     * The rows come only from this list, and the row count is its size.
     */
    private ArrayList<String> list;
    private Activity mActivity;

    public HistoryListviewAdapter(ArrayList<String> list, ArrayList<String> idList, Activity activity) {
        this.list = list;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.search_listview_item, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_name.setText(list.get(position));
        // A new listener is set on each getView call, so a recycled row searches for the string at
        // the position it shows now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as submitting this text in the search box.
                Intent intent = new Intent();
                intent.setClass(mActivity, SearchResultActivity.class);
                intent.putExtra("text", list.get(position));
                // Empty here, whereas the category and brand taps pass an id with a ",c" or ",b"
                // suffix and type "nosou".
                intent.putExtra("textId", "");
                intent.putExtra("type", "sou");
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView tv_name;
    }
}
