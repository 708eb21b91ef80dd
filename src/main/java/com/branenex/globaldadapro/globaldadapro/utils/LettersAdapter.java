/*
 * Adapter for an alphabetical name list: each row shows a name, and the letter header and
 * rl_search layout appear only on the first row whose letter starts with that row's initial.
 * getView compares getSectionForPosition with getPositionForSection to decide this, so headers
 * group correctly only when mList is already sorted by letter, as LettersSorting orders it.
 * Tapping a name logs an analytics event and opens SearchResultActivity with the name and its ID
 * from idList.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.CountEvent;
import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;

import java.util.HashMap;
import java.util.List;

public class LettersAdapter extends BaseAdapter {
    private List<LettersModel> mList;

    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * Maps displayed name to its ID; clicks look up by the TextView's text, so names act as unique
     * keys.
     */
    private HashMap<String, String> idList;

    /**
     * Reassigned on every getView call, so it only holds the row currently being bound.
     */
    private LettersModel model;


    public LettersAdapter(Context mContext, List<LettersModel> mList, HashMap<String, String> idList) {
        this.mContext = mContext;
        this.mList = mList;
        this.idList = idList;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder vHolder;
        if (convertView == null) {
            vHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_contacts, null);
            vHolder.tvLetters = (TextView) convertView.findViewById(R.id.tv_index);
            vHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            vHolder.rl_search = (RelativeLayout) convertView.findViewById(R.id.rl_search);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        model = mList.get(position);
        //获得首字母对应的ASCII码
        int section = getSectionForPosition(position);

        //获取第一次出现该首字母的位置
        int firstPosition = getPositionForSection(section);
        //如果相等说明需要显示字母  
        if (firstPosition == position) {
            // Example with letters A, A, B: rows 0 and 2 are first for A and B and show headers,
            // while row 1 finds first position 0 and hides them.
            vHolder.tvLetters.setVisibility(View.VISIBLE);
            vHolder.rl_search.setVisibility(View.VISIBLE);
            vHolder.tvLetters.setText(model.getLetter());
        } else {
            vHolder.rl_search.setVisibility(View.GONE);
            vHolder.tvLetters.setVisibility(View.GONE);
        }
        vHolder.tvName.setText(this.mList.get(position).getName());
        // A new listener is set on each bind, replacing the one left on a recycled view; it reads
        // the name from the TextView at click time rather than from position.
        vHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //统计代码-品牌列表
                CountEvent cEvent = new CountEvent("品牌");
                cEvent.addKeyValue("bid", idList.get(vHolder.tvName.getText().toString())).addKeyValue("brand_name", vHolder.tvName.getText().toString());
                JAnalyticsInterface.onEvent(mContext, cEvent);
                Intent intent = new Intent();
                intent.setClass(mContext, SearchResultActivity.class);
                intent.putExtra("text", vHolder.tvName.getText().toString());
                // The search ID is the idList value with ,b appended, and type nosou is passed
                // alongside it.
                intent.putExtra("textId", idList.get(vHolder.tvName.getText().toString()) + ",b");
                intent.putExtra("type", "nosou");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    //获取第一次出现该首字母的位置

    public int getPositionForSection(int section) {
        // Linear scan, so binding each row costs up to one pass over the list; it returns -1 when
        // no letter matches, which leaves the header hidden.
        for (int i = 0; i < getCount(); i++) {
            String letter = mList.get(i).getLetter();
            char firstChar = letter.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private int getSectionForPosition(int position) {
        return mList.get(position).getLetter().charAt(0);
    }

    class ViewHolder {
        private TextView tvLetters;
        private TextView tvName;
        private RelativeLayout rl_search;
    }
}
