/*
 * Binds a list of recommended product maps into a BaseAdapter, reusing row views through the
 * ViewHolder tag pattern. Each row gets a fixed image box sized in dp, a product image and a
 * left-corner badge loaded by Glide, the name and a "¥"-prefixed price. Clicking a row opens
 * NewGoodsDetailsActivity with the product's goodsnum passed as goodsSn.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 商品详情 品牌推荐adapter
 */

public class GoodsDetailsBrandAdapter extends BaseAdapter{
    /**
     * Held by reference, so getCount reads the caller's list size on each call.
     */
    private ArrayList<HashMap<String, String>> mTipsList;
    private Activity mActivity;

    public GoodsDetailsBrandAdapter(ArrayList<HashMap<String, String>> tipsList, Activity activity) {
        this.mTipsList = tipsList;
        this.mActivity=activity;
    }

    @Override
    public int getCount() {
        return mTipsList.size();
    }

    @Override
    public Object getItem(int i) {
        return mTipsList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids change when the list changes.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder ;
        // On first use the row is inflated and its views are cached in the tag; recycled views
        // reuse that holder.
        if (convertView==null){
            holder=new ViewHolder();
            convertView=View.inflate(mActivity, R.layout.home_sharpgoods_item,null);
            holder.iv_img=(ImageView) convertView.findViewById(R.id.iv_img);
            holder.tv_goodsname=(TextView) convertView.findViewById(R.id.tv_goodsname);
            holder.tv_price=(TextView) convertView.findViewById(R.id.tv_price);
            holder.rl_index=(RelativeLayout) convertView.findViewById(R.id.rl_index);
            holder.iv_yushou=(ImageView) convertView.findViewById(R.id.iv_yushou);
            holder.fl_img=(FrameLayout) convertView.findViewById(R.id.fl_img);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        //获取屏幕的像素密度（ density ）
        float scale = mActivity.getResources().getDisplayMetrics().density;
        //根据屏幕像素密度设置图片的宽
        int screenPxW = (int) (99 * scale + 0.5f);
        //根据屏幕像素密度设置图片的高
        int screenPxH = (int) (150 * scale + 0.5f);
        //根据屏幕像素密度设置图片的左边距(第一个)
        int screenPxML = (int) (16 * scale + 0.5f);
        //根据屏幕像素密度设置图片的右边距
        int screenPxMR = (int) (6 * scale + 0.5f);

        // dp values are converted to px with rounding: at density 2.0, 99 x 150 dp becomes 198 x
        // 300 px, the left margin 32 px and the right margin 12 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenPxW, screenPxH);
        // Params are created fresh on every bind, so only position 0 gets the left margin and a
        // recycled row never keeps it.
        if (position==0){
            params.leftMargin=screenPxML;
        }
        params.rightMargin=screenPxMR;
        holder.fl_img.setLayoutParams(params);

        // The listener is replaced on every bind, so it always opens the product now shown in this
        // row.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                intent.putExtra("goodsSn", mTipsList.get(position).get("goodsnum"));
                mActivity.startActivity(intent);
            }
        });

        //用Glide来请求图片
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER+mTipsList.get(position).get("img"))
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)//true禁用Glide的内存缓存功能
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)//保存的是原始数据
                .into(holder.iv_img);

        //左上角标
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER+mTipsList.get(position).get("leftCorner"))
                .error(R.mipmap.location_image_logo)
                .skipMemoryCache(false)//true禁用Glide的内存缓存功能
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)//保存的是原始数据
                .into(holder.iv_yushou);

        //商品名称
        holder.tv_goodsname.setText(mTipsList.get(position).get("goodsname"));
        //商品价格
        holder.tv_price.setText("¥"+mTipsList.get(position).get("goodsrenmoney"));

        return convertView;
    }

    /**
     * Kept as the row's tag so the findViewById lookups run once per inflated view.
     */
    class ViewHolder{
        public ImageView iv_img;//商品图片
        public TextView tv_goodsname;//商品名称
        public TextView tv_price;//商品价格
        public RelativeLayout rl_index;
        public ImageView iv_yushou;//是否是预售
        public FrameLayout fl_img;
    }

}
