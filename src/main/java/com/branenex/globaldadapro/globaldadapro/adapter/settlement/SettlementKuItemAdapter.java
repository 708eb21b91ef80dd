/*
 * Shows one list row per group of goods maps. The first map of each group supplies the name and
 * postage texts. The whole group, that first map included, is handed to a new
 * SettltmentOrdersAdapter that fills a vertical RecyclerView nested in the row, so each group
 * needs at least one map.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.settlement;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettlementKuItemAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<ArrayList<HashMap<String,String>>> kulist;
    /**
     * Holds only the inner adapter made by the latest getView call; each row keeps its own through
     * its RecyclerView.
     */
    private SettltmentOrdersAdapter orderManagementItemAdapter;

    public SettlementKuItemAdapter(ArrayList<ArrayList<HashMap<String,String>>> kulist, Activity activity) {
        this.kulist=kulist;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // One row per group, so an empty outer list shows no rows.
        return kulist.size();
    }

    @Override
    public Object getItem(int i) {
        return kulist.get(i);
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

            convertView = View.inflate(mActivity, R.layout.settlement_kuitem, null);

            holder.kuname = (TextView) convertView.findViewById(R.id.kuname);
            holder.rl_kuimg = (RelativeLayout) convertView.findViewById(R.id.rl_kuimg);
            holder.rv_shanghai = (RecyclerView) convertView.findViewById(R.id.rv_shanghai);
            holder.tv_postage = (TextView) convertView.findViewById(R.id.tv_postage); // 邮费

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 仓库名称
        holder.kuname.setText(kulist.get(position).get(0).get("kuname"));
        //邮费
        holder.tv_postage.setText(kulist.get(position).get(0).get("postage"));
        // A fresh layout manager and inner adapter are built on every bind, recycled rows
        // included, so the nested list always shows the group now at this position.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        holder.rv_shanghai.setHasFixedSize(true);
        // Turning off nested scrolling leaves scroll gestures to the enclosing list rather than
        // the inner one.
        holder.rv_shanghai.setNestedScrollingEnabled(false);
        holder.rv_shanghai.setLayoutManager(linearLayoutManager1);
        orderManagementItemAdapter = new SettltmentOrdersAdapter(kulist.get(position), mActivity);
        holder.rv_shanghai.setAdapter(orderManagementItemAdapter);

        return convertView;
    }

    class ViewHolder {
        public TextView kuname;
        public RelativeLayout rl_kuimg;
        public RecyclerView rv_shanghai;
        public TextView tv_postage; // 邮费
    }


}
