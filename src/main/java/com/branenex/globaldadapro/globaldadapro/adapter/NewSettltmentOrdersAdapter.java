/*
 * Shows goods rows in a RecyclerView, with an optional header view at layout position 0. The
 * `type` string picks both what a row shows and where tapping it leads. With "orderManage" a tap
 * opens order details by order number. With "orderDetails" it opens goods details by goods number.
 * Any other value shows the weight and quantity instead and has no navigation. `getRealPosition`
 * turns each adapter position into a `goodsList` index for the bind and click paths.
 * `onAttachedToRecyclerView` makes the header span the full width of a grid.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class NewSettltmentOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Rows as string maps. The keys read here include "img", "goodname", "tax", "goodmoney",
     * "goodsnum", "refundNum", "spec_weight", "order_sn" and "sn".
     */
    private ArrayList<HashMap<String, String>> goodsList;
    private Activity mActivity;
    private String type = "";
    private View mHeaderView;
    private final String advance_mark;
    private final String cash_mark;
    private final String quantityMark;
    private OnItemClickListener mListener;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;


    public NewSettltmentOrdersAdapter(String type, ArrayList<HashMap<String, String>> goodsList, Activity activity) {
        this.type = type;
        this.goodsList = goodsList;
        this.mActivity = activity;

        // The marks are read once here, so later changes to the stored
        // values are not seen by this adapter.
        SharedPreferences sharedata = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        advance_mark = sharedata.getString("advance_mark", "");
        cash_mark = sharedata.getString("cash_mark", "");
        quantityMark = sharedata.getString("quantityMark", null);

    }

    public void setOnItemClickListener( OnItemClickListener li){
        mListener = li;
    }

    /**
     * Reports an insertion at position 0, which shifts every data row down by one.
     * `getItemViewType`, `getItemCount` and `getRealPosition` all check `mHeaderView`, so they
     * switch to the offset layout together.
     */
    public void setHeaderView(View headerView){
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView(){
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a data row. With one, only position 0 is the header.
        if (mHeaderView == null)
            return TYPE_NORMAL;
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every header binding reuses the single header view. All other rows inflate a fresh item
        // layout.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new Holder(mHeaderView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_settlement_orders_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The header has no data to bind.
        if (getItemViewType(position) == TYPE_HEADER) return;

        // This is the data index: with a header, layout position 3 becomes index 2. Every goodsList
        // lookup below and the item click callback use it.
        final int pos = getRealPosition(viewHolder);
        if (goodsList != null) {
            ((Holder) viewHolder).rl_index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ("orderManage".equals(type)){
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewOrderDetailsActivity.class);
                        intent.putExtra("orderId",goodsList.get(pos).get("order_sn"));
                        mActivity.startActivity(intent);
                    }else if ("orderDetails".equals(type)){
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsSn",goodsList.get(pos).get("sn"));
                        mActivity.startActivity(intent);
                    }
                }
            });
            // A missing or failed image falls back to the app logo. The SOURCE disk strategy
            // caches the downloaded original.
            Glide.with(mActivity).load(goodsList.get(pos).get("img")).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder) viewHolder).iv_img);
            ((Holder) viewHolder).tv_goodsname.setText(goodsList.get(pos).get("goodname"));
            ((Holder) viewHolder).tv_taxation.setText(goodsList.get(pos).get("tax"));
            ((Holder) viewHolder).tv_money.setText(goodsList.get(pos).get("goodmoney"));

            // Both order modes show the count as "× n" in the weight field. The goods-number field
            // is then free to show the refund count.
            if ("orderManage".equals(type) || "orderDetails".equals(type)) {
                ((Holder) viewHolder).tv_wight.setText("× " + goodsList.get(pos).get("goodsnum"));

                // Only an exact empty string takes the else branch. A missing key (null) also
                // takes this branch, and the field then shows no text. The refund label is hidden
                // in both branches.
                if (!"".equals(goodsList.get(pos).get("refundNum"))) {
                    ((Holder) viewHolder).tv_refundNum.setVisibility(View.GONE);
                    ((Holder) viewHolder).tv_goodsnumber.setText(goodsList.get(pos).get("refundNum"));
                    ((Holder) viewHolder).tv_goodsnumber.setTextColor(Color.parseColor("#bf242a"));
                } else {
                    ((Holder) viewHolder).tv_refundNum.setVisibility(View.GONE);
                    ((Holder) viewHolder).tv_goodsnumber.setText("");
                }
            } else {
                // Weight is shown only when the value is present, non-empty and not the literal
                // text "null". For example, "2.5" becomes "2.5kg".
                if (!"".equals(goodsList.get(pos).get("spec_weight")) && !"null".equals(goodsList.get(pos).get("spec_weight")) && goodsList.get(pos).get("spec_weight") != null) {
                    ((Holder) viewHolder).tv_wight.setText(goodsList.get(pos).get("spec_weight") + "kg");
                } else {
                    ((Holder) viewHolder).tv_wight.setText("");
                }
                ((Holder) viewHolder).tv_goodsnumber.setTextColor(Color.parseColor("#8d8d8d"));
                ((Holder) viewHolder).tv_goodsnumber.setText("× " + goodsList.get(pos).get("goodsnum"));

            }
            // The listener is attached at bind time. Setting `mListener` later only affects rows
            // bound after that.
            if (mListener != null){
                viewHolder.itemView.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });
            }
        }
        }

    @Override
    public int getItemCount() {
        if(goodsList != null)
            return mHeaderView == null? goodsList.size():goodsList.size()+1;
        // With no list, one position is still reported. That position's bind does nothing, because
        // the null check above skips it.
        return 1;
    }

    /**
     * The header also goes through this holder. Its lookups can return null, but the header is
     * never bound.
     */
    class Holder extends RecyclerView.ViewHolder{

        public ImageView iv_img ;
        public TextView tv_goodsname;
        public TextView tv_money;
        public TextView tv_wight;
        public TextView tv_taxation;
        public TextView tv_goodsnumber;
        public TextView tv_refundNum;
        public RelativeLayout rl_index;

        public Holder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_goodsname = (TextView) itemView.findViewById(R.id.tv_goodsname);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_wight = (TextView) itemView.findViewById(R.id.tv_wight);
            tv_taxation = (TextView) itemView.findViewById(R.id.tv_taxation);
            tv_goodsnumber = (TextView) itemView.findViewById(R.id.tv_goodsnumber);
            tv_refundNum = (TextView) itemView.findViewById(R.id.tv_refundNum);
            rl_index = (RelativeLayout) itemView.findViewById(R.id.rl_index);
        }
    }


    /**
     * Uses the holder's layout position, so the index matches where the row is currently drawn.
     * For example, with a header, layout position 3 maps to index 2.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null? position : position-1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only grid layouts need a span lookup; other managers already give each row its own line.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // For example, with 3 spans the header takes all 3 and each goods item takes
                    // 1.
                    return getItemViewType(position)==TYPE_HEADER? gridManager.getSpanCount():1;
                }
            });
        }
    }
}
