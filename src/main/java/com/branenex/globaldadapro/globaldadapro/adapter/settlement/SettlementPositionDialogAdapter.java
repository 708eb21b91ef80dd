/*
 * Builds a two-level dialog list: each row shows a name from positionName and, below it in a
 * MyListView, a SettlementDialogAdapter fed from the parallel lists at the same index. For row i,
 * the name positionName.get(i) is the key into both positionList.get(i), which gives the column
 * map, and positionNameList.get(i), which gives the ordered names for that map.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.settlement;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;

import java.util.ArrayList;
import java.util.HashMap;

public class SettlementPositionDialogAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<String> positionName;
    private ArrayList<HashMap<String, HashMap<String, ArrayList<String>>>> positionList;
    private ArrayList<HashMap<String, ArrayList<String>>> positionNameList;

    public SettlementPositionDialogAdapter(ArrayList<HashMap<String, HashMap<String, ArrayList<String>>>> positionList, ArrayList<String> positionName, ArrayList<HashMap<String, ArrayList<String>>> positionNameList, Activity activity) {
        this.positionList = positionList;
        this.positionName = positionName;
        this.positionNameList = positionNameList;
        this.mActivity =activity;

    }

    @Override
    public int getCount() {
        // positionName and positionNameList are read with the same indexes as positionList, so
        // both need at least as many entries.
        return positionList.size();
    }

    @Override
    public Object getItem(int i) {
        return positionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;

        if (convertView == null) {

            holder = new ViewHolder();

            convertView = View.inflate(mActivity,
                    R.layout.settlement_position_dialog_listview_item, null);

            holder.tv_positionName = (TextView) convertView
                    .findViewById(R.id.tv_positionName);

            holder.myListView = (MyListView) convertView.findViewById(R.id.myListView);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_positionName.setText(this.positionName.get(position));

        // A new inner adapter is built on every bind so a recycled row shows the data of its new
        // position; if either lookup by name finds no key, null is passed in.
        SettlementDialogAdapter dialogAdapter= new SettlementDialogAdapter(positionList.get(position).get(positionName.get(position)),positionNameList.get(position).get(positionName.get(position)),mActivity);

        holder.myListView.setAdapter(dialogAdapter);



        return convertView;
    }

    class ViewHolder {
        public TextView tv_positionName;
        public MyListView myListView;
    }


}
