/*
 * Shows the receiving addresses as cards in a RecyclerView, filled from maps with "name", "phone"
 * and "address". The adapter keeps the selected index itself. A card tap moves that index, redraws
 * every card so only one shows the tv_select marker, and then reports the tapped index to the
 * listener set through setOnItemClickListener.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.settlement;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.home.BasicSkinCareAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 结算中心横向的收货地址卡片：每张卡片显示收货人、电话和地址，点中的卡片标为当前地址。
 * 第一张卡片一开始就是当前地址（结算页默认选用第一个地址）。
 */
public class SettlementAdapter extends RecyclerView.Adapter<SettlementAdapter.Holder> {

    private ArrayList<HashMap<String, String>> addresslist;
    private Activity mActivity;
    /**
     * Reuses BasicSkinCareAdapter's listener type, so the callback receives only the adapter
     * position.
     */
    private BasicSkinCareAdapter.OnItemClickListener mListener;
    /**
     * This is an index into addresslist and is not adjusted when the list changes. If the list
     * shrinks below it, no card shows the marker.
     */
    private int selectPosition = 0;

    public SettlementAdapter(ArrayList<HashMap<String, String>> addresslist, Activity activity) {
        this.addresslist = addresslist;
        this.mActivity = activity;
    }

    public void setOnItemClickListener(BasicSkinCareAdapter.OnItemClickListener li) {
        mListener = li;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.settlement_address_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The position is copied into a final local so the anonymous click listener can capture
        // it.
        final int pos = position;
        holder.tv_name.setText(addresslist.get(position).get("name"));
        holder.tv_phone.setText(addresslist.get(position).get("phone"));
        holder.tv_address.setText(addresslist.get(position).get("address"));
        // INVISIBLE rather than GONE keeps the marker's space, so selected and unselected cards
        // have the same layout.
        holder.tv_select.setVisibility(position == selectPosition ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is updated before notifyDataSetChanged so the rebind hides the marker
                // on the old card and shows it on the new one. The listener is called only after
                // the redraw is requested.
                selectPosition = pos;
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return addresslist.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_phone;
        public TextView tv_address;
        public TextView tv_select;

        public Holder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            tv_select = (TextView) itemView.findViewById(R.id.tv_select);
        }
    }
}
