/*
 * Lists goods in groups with a BaseAdapter: each element of kulist is one group, its first map
 * supplies the group name and postage, and the whole group feeds a nested
 * NewSettltmentOrdersAdapter. The type string is passed straight to that inner adapter and also
 * decides whether postage is shown.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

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

public class NewSettlementKuItemAdapter extends BaseAdapter {
    private String type;
    private Activity mActivity;
    /**
     * Each inner list is one group and must hold at least one map, since getView reads index 0 for
     * kuname and postage.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> kulist;
    private NewSettltmentOrdersAdapter orderManagementItemAdapter;
    public NewSettlementKuItemAdapter(String type, ArrayList<ArrayList<HashMap<String, String>>> kulist, Activity activity) {
        this.type = type;
        this.kulist = kulist;
        mActivity = activity;
    }

    @Override
    public int getCount() {
        return kulist.size();
    }

    @Override
    public Object getItem(int position) {
        return kulist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Views are inflated only when no recycled view is given; the ViewHolder stored as the tag
        // saves repeated lookups on reuse.
        if (convertView==null){
            holder = new ViewHolder();
            convertView = View.inflate(mActivity, R.layout.new_settlement_kuitem,null);
            holder.kuname = (TextView) convertView.findViewById(R.id.kuname);
            holder.rl_kuimg = (RelativeLayout) convertView.findViewById(R.id.rl_kuimg);
            holder.rv_shanghai = (RecyclerView) convertView.findViewById(R.id.rv_shanghai);
            holder.tv_postage = (TextView) convertView.findViewById(R.id.tv_postage);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.kuname.setText(kulist.get(position).get(0).get("kuname"));
        holder.tv_postage.setText(kulist.get(position).get(0).get("postage"));
        // Postage is hidden only for "orderDetails"; both branches set visibility because a
        // recycled row may carry the other state.
        if ("orderDetails".equals(type)){
            holder.tv_postage.setVisibility(View.GONE);
        }else{
            holder.tv_postage.setVisibility(View.VISIBLE);
        }
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        holder.rv_shanghai.setHasFixedSize(true);
        holder.rv_shanghai.setNestedScrollingEnabled(false);
        holder.rv_shanghai.setLayoutManager(linearLayoutManager1);
        // A new inner adapter is made on each call so a recycled row shows its current group's
        // goods; the field keeps only the last one.
        orderManagementItemAdapter = new NewSettltmentOrdersAdapter(type,kulist.get(position), mActivity);
        holder.rv_shanghai.setAdapter(orderManagementItemAdapter);

        return convertView;
    }

    class ViewHolder{
        public TextView kuname;
        public RelativeLayout rl_kuimg;
        public RecyclerView rv_shanghai;
        public TextView tv_postage;
    }
}
