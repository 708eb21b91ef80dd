/*
 * Shows a grid of goods cards, each with an image, a corner badge image, a name and a price, under
 * an optional header view at position 0. Card and image sizes are fixed dp values converted to
 * pixels while binding. Both image paths are prefixed with `NetworkConnectionsUtils.HEADER` before
 * loading. `addDatas` and `addMoreList` append to the same list. The first refreshes everything,
 * the second announces only the inserted range. A reusable progress dialog is shown and hidden
 * through a separate pair of methods.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PayResultGoodsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
    /**
     * `getItemCount` calls `size()` on this list, so it has to be non-null from construction on.
     */
    private ArrayList<HashMap<String, String>> goodsList;
    private Activity mActivity;
    private String url;
    private Dialog loadbar ;
    private View mHeaderView;
    private OnItemClickListener mListener;
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_NORMAL = 1;

    private String userId;
    private final String login_state;


    public PayResultGoodsListAdapter(ArrayList<HashMap<String, String>> goodsList, Activity activity) {
        this.goodsList = goodsList;
        this.mActivity = activity;
        SharedPreferences sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);


    }

    public void setOnItemClickListener( OnItemClickListener li){
        mListener = li;
    }

    public void setHeaderView(View headerView){
        mHeaderView = headerView;
        notifyItemInserted(0);
    }

    public View getHeaderView(){
        return mHeaderView;
    }

    /**
     * Announces a full data change. It does not check for null or empty input.
     */
    public void addDatas(ArrayList<HashMap<String, String>> datas){
        goodsList.addAll(datas);
        notifyDataSetChanged();

    }

    @Override
    public int getItemViewType(int position) {
        if (mHeaderView == null)
            return TYPE_NORMAL;
        if (position == 0)
            return TYPE_HEADER;
        return TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER){
            return new Holder(mHeaderView);
        }
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_sharpgoods_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (getItemViewType(position) == TYPE_HEADER) return;

        // Data index: the layout position, minus one when a header is present.
        final int pos = getRealPosition(viewHolder);
        // dp to px
        float scale = mActivity.getResources().getDisplayMetrics().density;
            // Converts dp to pixels, rounding to the nearest pixel. For example, at density 2.0
            // the width is 115 × 2 + 0.5 = 230.5, giving 230 px, and the height is 332 px.
            int screenPxW = (int)(115 * scale + 0.5f);
            int screenPxH = (int)(166 * scale + 0.5f);
            int imgPx = (int)(79 * scale + 0.5f);
            int spce = (int)(5 * scale + 0.5f);
            // These are FrameLayout params, so they fit a card whose parent is a FrameLayout. The
            // bottom margin spaces the cards vertically.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenPxW,screenPxH);
            params.bottomMargin = spce;
            ((Holder) viewHolder).rl_index.setLayoutParams(params);

        // The image is a square of `imgPx` on each side, centred horizontally in the card. For
        // example, at density 3.0 it is 237 px.
        RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(imgPx,imgPx);
        paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        ((Holder) viewHolder).iv_img.setLayoutParams(paramsImg);

        // Both keys hold paths that are joined to the server prefix. The logo is shown when
        // loading fails.
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER+goodsList.get(pos).get("img")).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder) viewHolder).iv_img);
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER+goodsList.get(pos).get("leftCorner")).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(((Holder) viewHolder).iv_yushou);



        ((Holder) viewHolder).tv_goodsname.setText(goodsList.get(pos).get("goodsname"));
        ((Holder) viewHolder).tv_price.setText("¥"+goodsList.get(pos).get("goodsrenmoney"));
        if (viewHolder instanceof Holder) {

            // Cards bound before a listener is set keep no click handler until they are bound
            // again.
            if (mListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mListener.onItemClick(pos);

                }
            });
        }
        }
    }

    class Holder extends RecyclerView.ViewHolder{

        public ImageView iv_img ;
        public TextView tv_goodsname;
        public TextView tv_price;
        public RelativeLayout rl_index;
        public ImageView iv_yushou;

        public Holder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_goodsname = (TextView) itemView.findViewById(R.id.tv_goodsname);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            rl_index = (RelativeLayout) itemView.findViewById(R.id.rl_index);
            iv_yushou = (ImageView) itemView.findViewById(R.id.iv_yushou);
        }
    }


    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        return mHeaderView == null? position : position-1;
    }


    @Override
    public int getItemCount() {
        // One extra position for the header when it is set.
        return mHeaderView == null?  goodsList.size():goodsList.size()+1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Gives the header the full grid width and each goods card a single span.
                    return getItemViewType(position)==TYPE_HEADER? gridManager.getSpanCount():1;
                }
            });
        }
    }

    /**
     * The dialog is created once and reused on later calls. A touch outside does not close it;
     * dismissProgressDialog does, for a caller that shows it.
     */
    public void initProgressDialog() {
        // The first call builds the dialog from the loading layout. Later calls show the same
        // instance again.
        if (loadbar == null) {
            loadbar = new Dialog(mActivity, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = mActivity.getLayoutInflater().inflate(
                    R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    public void dismissProgressDialog() {
        // Does nothing if `initProgressDialog` was never called.
        if (loadbar != null) {
            loadbar.dismiss();
        }
    }

    /**
     * A null or empty batch is ignored. Otherwise the new rows are announced as inserted at the end.
     */
    public void addMoreList(ArrayList<HashMap<String, String>> datas){
        if(datas == null || datas.isEmpty()) return;
        goodsList.addAll(datas);
        // `getItemCount` already counts the new rows, so the start is the position of the first
        // new one. For example, with a header, 10 old rows and 5 new rows, the count is 16 and the
        // range starts at 11.
        notifyItemRangeInserted(getItemCount()-datas.size(),datas.size());

    }

}
