/*
 * Presents two lists in one ListView. The first heads.size() positions show heads, and the
 * positions after them show list entries shifted down by that size. getItem, getView and the click
 * handler all use the same split.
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
import java.util.HashMap;

/**
 * 搜索页联想列表。
 * mode ""：先列出匹配的名称（heads，id为headIds里的品牌id），点击打开该品牌；再列出各名称下的
 * 品牌关键词（list的brand_keywords），点击按该品牌(brand_id)和三级分类(threeCatId)搜索。
 * mode "goods"：只有list，每行一个商品名称（brand_keywords），点击按该商品货号(threeCatId)搜索。
 */
public class MohuSearchListviewAdapter extends BaseAdapter {
    private ArrayList<HashMap<String, String>> list;
    private ArrayList<String> heads;
    /**
     * Parallel to heads, so headIds.get(i) is the id for heads.get(i).
     */
    private ArrayList<String> headIds;
    private String mode;
    private Activity mActivity;

    public MohuSearchListviewAdapter(ArrayList<HashMap<String, String>> list, ArrayList<String> heads,
                                     ArrayList<String> headIds, String mode, Activity activity) {
        this.list = list;
        this.heads = heads;
        this.headIds = headIds;
        this.mode = mode;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // For example, 2 heads and 3 list maps give 5 rows: positions 0 and 1 show the heads, and
        // positions 2 to 4 show list.get(0) to list.get(2).
        return heads.size() + list.size();
    }

    @Override
    public Object getItem(int i) {
        if (i < heads.size()) {
            return heads.get(i);
        }
        // Subtracting heads.size() turns a row position into a list index, so with 2 heads,
        // position 3 reads list.get(1).
        return list.get(i - heads.size());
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
        if (position < heads.size()) {
            holder.tv_name.setText(heads.get(position));
        } else {
            holder.tv_name.setText(list.get(position - heads.size()).get("brand_keywords"));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, SearchResultActivity.class);
                // Head rows are checked first, so a head row always opens a brand search with a
                // ",b" suffix, whatever the mode is.
                if (position < heads.size()) {
                    // 品牌
                    intent.putExtra("text", heads.get(position));
                    intent.putExtra("textId", headIds.get(position) + ",b");
                    intent.putExtra("type", "nosou");
                } else if ("goods".equals(mode)) {
                    // 商品：按货号搜索
                    HashMap<String, String> map = list.get(position - heads.size());
                    // Reached only when mode equals "goods" exactly. Any other value, including
                    // null, goes to the brand-keyword branch below. In this branch textId is the
                    // raw threeCatId with no suffix, and "searchtype" is sent only here.
                    intent.putExtra("text", map.get("brand_keywords"));
                    intent.putExtra("textId", map.get("threeCatId"));
                    intent.putExtra("searchtype", "goods");
                    intent.putExtra("type", "nosoug");
                } else {
                    // 品牌关键词：该品牌下的三级分类
                    HashMap<String, String> map = list.get(position - heads.size());
                    intent.putExtra("text", map.get("brand_keywords"));
                    // In this branch textId takes a ",c" suffix and is sent together with the
                    // entry's brand_id.
                    intent.putExtra("textId", map.get("threeCatId") + ",c");
                    intent.putExtra("brand_id", map.get("brand_id"));
                    intent.putExtra("type", "nosou");
                }
                mActivity.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public TextView tv_name;
    }
}
