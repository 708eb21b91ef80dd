/*
 * Shows the user's saved goods in a RecyclerView, with an optional header at position 0, and lets
 * each row be opened, ticked for selection or removed from the saved list. Each row is a string
 * map with the keys img, name, num, rmoney, money, isSelect, goodType and id, and these maps are
 * read and changed in place. When a row is bound, click listeners are attached that capture its
 * data index. Ticking a row writes isSelect back into its map and updates the all-select checkbox
 * on MyCollectionActivity. Deleting posts to the server and, on success, drops the map and
 * refreshes every row.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.MyCollectionActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏
 */

public class MyCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Host activity, used for the preferences lookup, Glide, starting activities and showing
     * toasts.
     */
    private Activity mActivity;
    /**
     * The caller's list itself, not a copy, so isSelect edits and deletions made here are visible
     * to the caller and the reverse.
     */
    private ArrayList<HashMap<String, String>> goodslist;


    private View mHeaderView;
    /**
     * Read once in the constructor, so a login change after construction is not seen; it is null
     * when no "userId" is stored.
     */
    private final String userId;

    /**
     * TYPE_HEADER is also the header's adapter position, so setHeaderView passes it to
     * notifyItemInserted.
     */
    public static final int TYPE_NORMAL=1;
    public static final int TYPE_HEADER=0;


    public MyCollectionAdapter(ArrayList<HashMap<String, String>> goodslist, Activity activity) {
        this.goodslist = goodslist;
        mActivity = activity;
        // The "data" preferences file supplies the user id that delGoods sends with each removal
        // request.
        SharedPreferences shared = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = shared.getString("userId", null);
    }

    /**
     * 获取recycleview的item的数量
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // A header adds one slot, so 5 goods give 5 items without a header and 6 with one; a null
        // list gives a count of 1.
        return goodslist != null ? (mHeaderView == null ? goodslist.size() : goodslist.size() + 1) : 1;
    }

    // 有头布局时第0项为头布局类型
    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while a header is set, gets TYPE_HEADER; every other position
        // is a normal row.
        return mHeaderView != null && position == TYPE_HEADER ? TYPE_HEADER : TYPE_NORMAL;
    }

    // 创建了每个item的样式
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is wrapped as is rather than inflated, so its Holder fields stay unset
        // and binding must skip it.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new Holder(mHeaderView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycollection_item, parent, false);
        return new Holder(layout);
    }

    // 绑定数据
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The header has no row data, so nothing is bound and no listeners are attached to it.
        if(getItemViewType(position) == TYPE_HEADER)return;

        // 如果有头布局就获取初真实的位置
        final int pos = getRealPosition(holder);
        // A null list binds nothing, which leaves the one slot counted by getItemCount empty.
        if (goodslist != null) {
            // A final copy of the holder, so the checkbox listener can read the box's state after
            // the click.
            final RecyclerView.ViewHolder viewHolder=holder;
            // 使用 Glide进行图片加载
            Glide.with(mActivity)
                    .load(goodslist.get(pos).get("img"))
                    .error(R.mipmap.location_image_logo)
                    .skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(((Holder)holder).iv_img);
//            点击图片跳转商品详情
            ((Holder)holder).iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An on-shelf good opens the details screen with goodsType "0" and an
                    // out-of-stock one with "1"; any other goodType, such as off-shelf, leaves the
                    // click with no effect.
                    if (goodslist.get(pos).get("goodType").equals("上架")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsType", "0");
                        intent.putExtra("goodsSn",goodslist.get(pos).get("id"));
                        mActivity.startActivity(intent);
                    } else if (goodslist.get(pos).get("goodType").equals("缺货")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsType", "1");
                        intent.putExtra("goodsSn", goodslist.get(pos).get("id"));
                        mActivity.startActivity(intent);
                    }

                }
            });

            ((Holder) holder).tv_goodsname.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name reacts to a click in the same way as the image.
                    if (goodslist.get(pos).get("goodType").equals("上架")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsType", "0");
                        intent.putExtra("goodsSn",goodslist.get(pos).get("id"));
                        mActivity.startActivity(intent);
                    } else if (goodslist.get(pos).get("goodType").equals("缺货")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsType", "1");
                        intent.putExtra("goodsSn", goodslist.get(pos).get("id"));
                        mActivity.startActivity(intent);
                    }

                }
            });

            ((Holder) holder).tv_goodsnum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The quantity text reacts to a click in the same way as the image, so any of
                    // the three opens the same details screen.
                    if (goodslist.get(pos).get("goodType").equals("上架")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsType", "0");
                        intent.putExtra("goodsSn",goodslist.get(pos).get("id"));
                        mActivity.startActivity(intent);
                    } else if (goodslist.get(pos).get("goodType").equals("缺货")) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewGoodsDetailsActivity.class);
                        intent.putExtra("goodsType", "1");
                        intent.putExtra("goodsSn", goodslist.get(pos).get("id"));
                        mActivity.startActivity(intent);
                    }

                }
            });


            //	商品名称
            ((Holder)holder).tv_goodsname.setText(goodslist.get(pos).get("name"));
//				商品个数
            if("".equals(goodslist.get(pos).get("num"))||goodslist.get(pos).get("num")==null||"null".equals(goodslist.get(pos).get("num"))){
                ((Holder)holder).tv_goodsnum.setVisibility(View.INVISIBLE);
            }else{
                ((Holder)holder).tv_goodsnum.setVisibility(View.VISIBLE);
                ((Holder)holder).tv_goodsnum.setText("["+goodslist.get(pos).get("num")+"]");
            }

//				人民币价格
            String[] arragent = goodslist.get(pos).get("rmoney").split("\\.");
            // Splits the RMB price into whole and decimal parts for two text views, so "12.5"
            // shows "12" and ".5", while "12" has no dot and shows "12" and ".00".
            if (arragent.length > 1) {
                ((Holder)holder).tv_money.setText(arragent[0]);
                ((Holder)holder).tv_xiaoshu.setText("."+arragent[1]);
            } else {
                ((Holder)holder).tv_money.setText(arragent[0]);
                ((Holder)holder).tv_xiaoshu.setText(".00");

            }
//				美元价
            ((Holder)holder).tv_moneyr.setText("($ "+goodslist.get(pos).get("money")+")");
            // Restores the tick from the map on each bind, because recycled holders would
            // otherwise keep another row's checkbox state.
            if(goodslist.get(pos).get("isSelect").equals("t")){
                ((Holder)holder).cb_select.setChecked(true);
            }else{
                ((Holder)holder).cb_select.setChecked(false);
            }


            // Off-shelf and out-of-stock rows hide the checkbox but keep its space (INVISIBLE) and
            // show a badge; on-shelf rows show the checkbox and remove the badge (GONE).
            if(goodslist.get(pos).get("goodType").equals("下架")){
                ((Holder)holder).cb_select.setVisibility(View.INVISIBLE);
                ((Holder)holder).iv_type.setVisibility(View.VISIBLE);
                ((Holder)holder).iv_type.setBackgroundResource(R.mipmap.xia_jia);
            }else if(goodslist.get(pos).get("goodType").equals("上架")){
                ((Holder)holder).cb_select.setVisibility(View.VISIBLE);
                ((Holder)holder).iv_type.setVisibility(View.GONE);
            }else if(goodslist.get(pos).get("goodType").equals("缺货")){
                ((Holder)holder).cb_select.setVisibility(View.INVISIBLE);
                ((Holder)holder).iv_type.setVisibility(View.VISIBLE);
                ((Holder)holder).iv_type.setBackgroundResource(R.mipmap.que_huo);
            }
//				等添加还是 删除时判断 是否全部选中
            ((Holder)holder).cb_select.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Stores the new tick state as "t" or "f" in the row's map, so it survives
                    // recycling and is seen by the caller.
                    if(!((Holder)viewHolder).cb_select.isChecked()){
                        goodslist.get(pos).put("isSelect", "f");
                    }else{
                        goodslist.get(pos).put("isSelect", "t");
                    }

                    // Gathers isSelect flags so that the all-select box can be set from whether
                    // any gathered flag is "f".
                    ArrayList<String> selectlist=new ArrayList<>();
                    for(int i=0;i<goodslist.size();i++){
                        if(!goodslist.get(pos).get("isSelect").equals("n")){
                            selectlist.add(goodslist.get(i).get("isSelect"));
                        }
                    }
                    // The list's string form looks like "[t, t]"; when it holds no "f" the
                    // all-select box is ticked, and ["t", "f"] clears it.
                    if(!selectlist.toString().contains("f")){
                        MyCollectionActivity.cb_allSelect.setChecked(true);
                    }else{
                        MyCollectionActivity.cb_allSelect.setChecked(false);
                    }
                }
            });


            ((Holder)holder).main.setOnClickListener(new View.OnClickListener() {


                // The main area's click handler has an empty body, so a tap there does nothing.
                @Override
                public void onClick(View v) {

                }
            });

//			   删除
            ((Holder)holder).delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the index captured at bind time; delGoods reads the row's map right
                    // away, before the request goes out.
                    delGoods(pos);
                }
            });

            // The item click listener is only attached if one was set before this row was bound.
            if (mListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mListener.onItemClick(pos);
                    }
                });
            }
        }
    }

    // 获取item的索引

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        // Layout position counts the header, so with a header set, layout position 3 maps to data
        // index 2.
        int position = holder.getLayoutPosition();
        return mHeaderView == null ? position : position - 1;
    }

    /**
     * Holds the row's views, looked up once per inflated layout so that binding does not search
     * the view tree again.
     */
    class Holder extends RecyclerView.ViewHolder {

        public ImageView iv_img;
        public TextView tv_goodsname;
        public TextView tv_money;
        public TextView tv_goodsnum;
        public ImageView iv_type;
        public TextView tv_xiaoshu;

        public RelativeLayout main;
        public Button delete;
        public TextView tv_moneyr;
        public CheckBox cb_select;

        /**
         * Every lookup is done against whatever view is passed in, including the header view.
         */
        public Holder(View itemView) {
            super(itemView);
            iv_img = (ImageView) itemView.findViewById(R.id.iv_img);
            tv_goodsname = (TextView) itemView.findViewById(R.id.tv_goodsname);
            tv_goodsnum = (TextView) itemView.findViewById(R.id.tv_goodsnum);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
            tv_xiaoshu = (TextView) itemView.findViewById(R.id.tv_xiaoshu);
            cb_select = (CheckBox) itemView.findViewById(R.id.cb_select);
            iv_type = (ImageView) itemView.findViewById(R.id.iv_type);
            delete  = (Button) itemView.findViewById(R.id.delete);
            main =  (RelativeLayout) itemView.findViewById(R.id.main);
            tv_moneyr =  (TextView) itemView.findViewById(R.id.tv_moneyr);
        }
    }

    // 添加一个顶部item的方法

    public void setHeaderView(View headerView) {
        // Announces an insertion at position 0, so the list moves its rows down one slot and shows
        // the header.
        mHeaderView = headerView;
        notifyItemInserted(TYPE_HEADER);
    }

    public View getHeaderView() {
        return mHeaderView;
    }




    // 设置item点击事件
    private OnItemClickListener mListener;

    /**
     * Affects only rows bound after this call, since onBindViewHolder checks the listener at bind
     * time.
     */
    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }








    /**
     * GridLayoutManager 下头部占满一行
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // In a grid, the header takes the full span count as its width, so it fills a whole row
        // and normal items take one cell each.
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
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




    public void delGoods(final int position){
        // Keeps the map object so the success handler removes this exact entry even if indices
        // have shifted while the request was pending.
        final HashMap<String, String> goods = goodslist.get(position);
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.delCollectionGoods)
                .addParams("goods_id", goods.get("id"))
                .addParams("user_id", userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("returnCode");
                                String msg = obj.getString("msg");


                                // Only return code "1041" counts as success; any other code shows
                                // the server's msg text in a toast.
                                if ("1041".equals(status)) {
                                    // notifyDataSetChanged rebinds every row, so the indices
                                    // captured by the listeners are refreshed after the removal.
                                    goodslist.remove(goods);
                                    notifyDataSetChanged();
                                    Toast.makeText(mActivity, "取消收藏成功！", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                // A body that is not JSON, or that lacks returnCode or msg, is
                                // only logged, and the row stays in the list.
                                e.printStackTrace();
                            }
                        } else {
                            // A null response body is reported to the user as a server error.
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }




}
