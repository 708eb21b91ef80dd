/*
 * Binds goods rows to a RecyclerView, each with image, name, optional code, delivery mark image,
 * quantity, weight, price split into integer and decimal parts, and refund count, with an optional
 * header view at position 0. When a header is set, every adapter position is one past its index in
 * goodsList, and getRealPosition removes that offset. Row clicks go to the OnItemClickListener
 * registered before binding. In a GridLayoutManager the header spans the full width.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.settlement;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SettltmentOrdersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType; TYPE_HEADER applies only to position 0 and only
     * while a header view is set.
     */
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;
    private View mHeaderView;

    private ArrayList<HashMap<String, String>> goodsList;

    private Activity mActivity;
    private final String advance_mark;
    private final String cash_mark;

    public SettltmentOrdersAdapter(ArrayList<HashMap<String, String>> goodsList, Activity activity) {
        this.goodsList = goodsList;
        this.mActivity = activity;

        // Both marks are read once here from the private "data" preferences. Later
        // changes are not seen by this adapter, and a missing key gives an empty string.
        SharedPreferences sharedata = activity.getSharedPreferences("data", Context.MODE_PRIVATE);
        advance_mark = sharedata.getString("advance_mark", "");
        cash_mark = sharedata.getString("cash_mark", "");

    }

    // 监听点击事件的实现
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    /**
     * Setting the header shifts every goods row down by one, which is reported to the RecyclerView
     * as an insertion at 0.
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null) return TYPE_NORMAL;
        if (position == 0) return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view itself becomes the item view of the header holder; its Holder fields
        // stay null where the header lacks those ids, and binding returns early for the header.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new Holder(mHeaderView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.settlement_orders_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
        // Header rows carry no goods data, so nothing is bound for them.
        if (getItemViewType(pos) == TYPE_HEADER) return;
        // This position has the header offset removed; the goods lookups and the click callback
        // use it.
        final int position = getRealPosition(viewHolder);
        // With a null list the single counted row keeps its inflated layout without data. Below, a
        // code or weight that is empty, missing or the literal text "null" is treated as absent:
        // the code view is made INVISIBLE, keeping its space, and the weight text is cleared so a
        // recycled row drops its old value. Otherwise the code "A12" shows as "[A12]" and the
        // weight "2.5" as "2.5kg".
        if (goodsList == null) return;
        //商品图片
        Glide.with(mActivity).load(goodsList.get(position).get("img")).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder) viewHolder).iv_img);
        // 商品名称
        ((Holder) viewHolder).tv_goodsname.setText(goodsList.get(position).get("goodname"));

        // 商品编码
        if (("").equals(goodsList.get(position).get("erpPrdNo")) || goodsList.get(position).get("erpPrdNo") == null || ("null").equals(goodsList.get(position).get("erpPrdNo"))) {
            ((Holder) viewHolder).tv_goodsnum.setVisibility(View.INVISIBLE);
        } else {
            ((Holder) viewHolder).tv_goodsnum.setVisibility(View.VISIBLE);
            ((Holder) viewHolder).tv_goodsnum.setText("[" + goodsList.get(position).get("erpPrdNo") + "]");
        }


        ((Holder) viewHolder).iv_hour72.setVisibility(View.VISIBLE);
        //配送标识 半天达，72小时到等
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + goodsList.get(position).get("distribution_mark")).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder) viewHolder).iv_hour72);
        // 商品数量
        ((Holder) viewHolder).tv_goodsnumber.setText(goodsList.get(position).get("goodsnum"));
        // 商品重量
        if (("").equals(goodsList.get(position).get("spec_weight")) || ("null").equals(goodsList.get(position).get("spec_weight")) || goodsList.get(position).get("spec_weight") == null) {
            ((Holder) viewHolder).tv_wight.setText("");
        } else {
            ((Holder) viewHolder).tv_wight.setText(goodsList.get(position).get("spec_weight") + "kg");

        }
        // 商品金额，拆分整数和小数部分
        String[] arrmoney = goodsList.get(position).get("goodmoney").split("\\.");
        // goodmoney must be present and is split on a literal dot. "12.50" shows "12" and ".50";
        // "12" or "12." leaves one piece, giving ".00"; "1.2.3" shows "1" and ".2", and the rest
        // is dropped.
        if (arrmoney.length > 1) {
            ((Holder) viewHolder).tv_money.setText(arrmoney[0]);
            ((Holder) viewHolder).tv_xiaoshu.setText("." + arrmoney[1]);
        } else {
            ((Holder) viewHolder).tv_money.setText(arrmoney[0]);
            ((Holder) viewHolder).tv_xiaoshu.setText(".00");
        }

        ((Holder) viewHolder).tv_refundNum.setText(goodsList.get(position).get("refundNum"));

        // The callback gets the header-free index captured at bind time; rows bound while no
        // listener is set get no click handler from this code.
        if (mListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(position);
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as one row; otherwise the count is the goods count, plus one for a
        // header, so 3 goods with a header gives 4.
        return goodsList == null ? 1 : mHeaderView == null ? goodsList.size() : goodsList.size() + 1;
    }

    /**
     * Child views are looked up once when the holder is made, so binding only sets their content.
     */
    class Holder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public TextView tv_goodsname;
        public ImageView iv_hour72;
        public TextView tv_goodsnumber;
        public TextView tv_money;
        public TextView tv_xiaoshu;
        public TextView tv_goodsnum;
        public TextView tv_wight;
        public TextView tv_refundNum;

        public Holder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_goodsname = (TextView) itemView.findViewById(R.id.tv_goodsname); // 商品名称

            iv_hour72 = (ImageView) itemView.findViewById(R.id.iv_hour72); // 配送标识
            tv_goodsnumber = (TextView) itemView.findViewById(R.id.tv_goodsnumber); // 商品数量

            tv_money = (TextView) itemView.findViewById(R.id.tv_money); // 金额
            tv_xiaoshu = (TextView) itemView.findViewById(R.id.tv_xiaoshu); // 小数点部分

            tv_goodsnum = (TextView) itemView.findViewById(R.id.tv_goodsnum); // 商品编码
            tv_wight = (TextView) itemView.findViewById(R.id.tv_wight); // 商品重量


            tv_refundNum = (TextView) itemView.findViewById(R.id.tv_refundNum);// 退货数量
        }
    }

    /**
     * Uses the layout position, minus one while a header is set, so layout position 1 maps to
     * goods index 0.
     */
    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid manager needs a span lookup: the header takes the full span count so it
        // fills a row, and each goods row takes one span.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_HEADER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }
}
