/*
 * Shows a list of orders in a RecyclerView, with an optional header view taking position 0, and
 * lets the user act on each order. onBindViewHolder fills each row from orderList and nests a
 * NewSettltmentOrdersAdapter over the same index of orderGoodsListList, so the two lists must stay
 * aligned by index. The type string given at construction decides which action buttons a row
 * shows. Confirming receipt runs initPopWindow and then sureOrder, which posts to the server and,
 * on success, reports back through CheckInterface.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewEvaluatedGoodsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewLogisticsQueryActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewOrderDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.orderadapter.OrderManagementKuItemAdapter;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新订单管理
 */

public class NewOrderManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;
    /**
     * One map per order; the keys read here are order_sn, suppliers_id, total_num and total_pay.
     * addDatas and addMoreList append to it.
     */
    private ArrayList<HashMap<String, String>> orderList;
    /**
     * Goods of each order, indexed the same as orderList: row N's inner list is built from element
     * N.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> orderGoodsListList;
    /**
     * Holds only the inner adapter created by the most recent bind; each row's RecyclerView keeps
     * its own.
     */
    private NewSettltmentOrdersAdapter orderManagementItemAdapter;
    private OrderManagementKuItemAdapter orderManagementKuItemAdapter;
    private Dialog loadbar;
    /**
     * Called after a successful receipt confirmation; set it through setCheckInterface before
     * sureOrder can reach its success path.
     */
    private CheckInterface checkInterface;

    private final String userId;
    private OnItemClickListener mListener;//item点击添加接口
    public static final int TYPE_HEADER = 0;  //说明是带有Header的
    public static final int TYPE_NORMAL = 1;//说明是不带有header的
    private View mHeaderView;//HeaderView
    /**
     * Chooses the row actions in onBindViewHolder: "3" shows confirm-receipt and logistics, "4"
     * shows evaluate, and "2" or any other value hides both buttons.
     */
    private String type;

    public NewOrderManagementAdapter(String type, ArrayList<HashMap<String, String>> orderList, ArrayList<ArrayList<HashMap<String, String>>> orderGoodsListList, Activity activity) {
        this.type = type;
        this.orderList = orderList;
        this.orderGoodsListList = orderGoodsListList;
        mActivity = activity;
        // userId is read once here; if the "data" preferences hold no userId it stays null for the
        // adapter's lifetime, and sureOrder passes that value as user_id.
        SharedPreferences preferences = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
    }

    // item点击监听
    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    // 设置headView
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // The header becomes item 0 and shifts every order down by one, which getItemCount and
        // getRealPosition account for.
        notifyItemInserted(0);
    }

    // 获得headView
    public View getHeaderView() {
        return mHeaderView;
    }

    /**
     * 刷新数据
     *
     * @param datas
     */
    public void addDatas(ArrayList<HashMap<String, String>> datas) {
        // Only orderList is extended; row binding also reads orderGoodsListList at the same index,
        // so the goods lists for these orders have to be in place by bind time.
        orderList.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // 如果有headerView, 让第0项为headerView
        return mHeaderView != null && position == 0 ? TYPE_HEADER : TYPE_NORMAL;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // onBindViewHolder returns early for the header, so this Holder's view fields are never
        // read.
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // 如果有headerView, 将headerView赋给mHeaderView
            return new Holder(mHeaderView);
        }
            View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_rv_item, parent, false);
            return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int pos) {
        if (getItemViewType(pos) == TYPE_HEADER) return;
        // The order index comes from the holder's layout position minus the header, not from pos;
        // the click listeners below capture this index at bind time.
        final int  position = getRealPosition(viewHolder);
        if (viewHolder instanceof Holder){
            ((Holder) viewHolder).tv_orderId.setText("订单编号："+orderList.get(position).get("order_sn"));
            // Only suppliers_id "1" labels the order as presale goods; any other value, including
            // a missing key, shows in-stock goods.
            if ("1".equals(orderList.get(position).get("suppliers_id"))){
                ((Holder) viewHolder).tv_goodsStatus.setText("预售商品");
            }else{
                ((Holder) viewHolder).tv_goodsStatus.setText("现货商品");
            }
            ((Holder) viewHolder).tv_goodsNum.setText("共"+orderList.get(position).get("total_num")+"件商品");
            // total_pay is split at the decimal point so the integer and fraction parts go to
            // separate views: "128.50" shows "128" and ".50", "99" shows "99" and ".00", and
            // "12.5" shows "12" and ".5".
            final String[] arr = orderList.get(position).get("total_pay").split("\\.");
            if (arr.length>1){
                ((Holder) viewHolder).tv_orderPrice_left.setText(arr[0]);
                ((Holder) viewHolder).tv_orderPrice_right.setText("."+arr[1]);
            }else{
                ((Holder) viewHolder).tv_orderPrice_left.setText(arr[0]);
                ((Holder) viewHolder).tv_orderPrice_right.setText(".00");
            }

            if ("2".equals(type)){
                ((Holder) viewHolder).tv_confirmation.setVisibility(View.GONE);
                ((Holder) viewHolder).tv_Logistics.setVisibility(View.GONE);
            }else if ("3".equals(type)){
                ((Holder) viewHolder).tv_confirmation.setVisibility(View.VISIBLE);
                ((Holder) viewHolder).tv_confirmation.setText("确认收货");
                ((Holder) viewHolder).tv_Logistics.setVisibility(View.VISIBLE);
                ((Holder) viewHolder).tv_confirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the confirmation dialog first; the server call happens only if the
                        // user accepts it.
                        initPopWindow(orderList.get(position).get("order_sn"));
                    }
                });
            }else if ("4".equals(type)) {
                ((Holder) viewHolder).tv_confirmation.setVisibility(View.VISIBLE);
                ((Holder) viewHolder).tv_confirmation.setText("去评价");
                ((Holder) viewHolder).tv_Logistics.setVisibility(View.GONE);
                ((Holder) viewHolder).tv_confirmation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            //跳转去评价
                            Intent intent = new Intent();
                            intent.setClass(mActivity, NewEvaluatedGoodsActivity.class);
                            // Each target screen gets the order number under its own key:
                            // "orderid" here, "orderSn" for logistics and "orderId" for details.
                            intent.putExtra("orderid",orderList.get(position).get("order_sn"));
                            mActivity.startActivity(intent);
                    }
                });
            }else{
                ((Holder) viewHolder).tv_confirmation.setVisibility(View.GONE);
                ((Holder) viewHolder).tv_Logistics.setVisibility(View.GONE);
            }
            ((Holder) viewHolder).tv_Logistics.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, NewLogisticsQueryActivity.class);
                    // The carrier is always passed as the fixed value "tiantian" together with the
                    // order number.
                    intent.putExtra("kuaidi","tiantian");
                    intent.putExtra("orderSn",orderList.get(position).get("order_sn"));
                    mActivity.startActivity(intent);
                }
            });
            ((Holder) viewHolder).rl_index.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        Intent  intent= new Intent();
                        intent.setClass(mActivity, NewOrderDetailsActivity.class);
                        intent.putExtra("orderId",orderList.get(position).get("order_sn"));
                        mActivity.startActivity(intent);
                }
            });
            // A new layout manager and inner adapter are created on every bind so a recycled row's
            // RecyclerView shows the goods of whichever order it now holds; nested scrolling is
            // off so the outer list does the scrolling.
            LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(mActivity);
            linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
            ((Holder) viewHolder).rv_goods.setHasFixedSize(true);
            ((Holder) viewHolder).rv_goods.setNestedScrollingEnabled(false);
            ((Holder) viewHolder).rv_goods.setLayoutManager(linearLayoutManager1);
            // The "orderManage" tag and this order's goods list go to the inner adapter;
            // orderGoodsListList must have an entry at this index.
            orderManagementItemAdapter = new NewSettltmentOrdersAdapter("orderManage", orderGoodsListList.get(position), mActivity);
            ((Holder) viewHolder).rv_goods.setAdapter(orderManagementItemAdapter);
        }

    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Subtracts one when a header exists: with a header, layout position 1 is the first order
        // (index 0) and position 3 is index 2.
        return mHeaderView == null ? position : position - 1;
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header: 5 orders give 6 items.
        return mHeaderView == null ? orderList.size() : orderList.size() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only for grid layouts: the header spans every column while orders take one, so with 2
        // columns the header fills its row alone.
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

    /**
     * Looks up one order row's views once at creation so binding does not repeat findViewById.
     */
    class Holder extends RecyclerView.ViewHolder {
        public TextView tv_orderId;
        public TextView tv_goodsStatus;
        public RecyclerView rv_goods;
        public TextView tv_goodsNum;
        public TextView tv_orderPrice_left;
        public TextView tv_orderPrice_right;
        public TextView tv_Logistics;
        public TextView tv_confirmation;
        public LinearLayout rl_index;
        public Holder(View itemView) {
            super(itemView);
            tv_orderId = (TextView) itemView.findViewById(R.id.tv_orderId);
            tv_goodsStatus = (TextView) itemView.findViewById(R.id.tv_goodsStatus);
            rv_goods = (RecyclerView) itemView.findViewById(R.id.rv_goods);
            tv_goodsNum = (TextView) itemView.findViewById(R.id.tv_goodsNum);
            tv_orderPrice_left = (TextView) itemView.findViewById(R.id.tv_orderPrice_left);
            tv_orderPrice_right = (TextView) itemView.findViewById(R.id.tv_orderPrice_right);
            tv_Logistics = (TextView) itemView.findViewById(R.id.tv_Logistics);
            tv_confirmation = (TextView) itemView.findViewById(R.id.tv_confirmation);
            rl_index = (LinearLayout) itemView.findViewById(R.id.rl_index);
        }
    }

    public void addMoreList(ArrayList<HashMap<String,String>>datas) {
        // Null or empty pages are ignored without a refresh; otherwise this behaves like addDatas.
        if (datas == null || datas.isEmpty()){
            return;
        }
            orderList.addAll(datas);
            notifyDataSetChanged();
    }

    public interface CheckInterface {
        void noCurrtepage();

        void haveHurrtepage();
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }


    /**
     * Builds a fresh dialog on each call; only the confirm button calls sureOrder, and both
     * buttons dismiss the dialog.
     */
    public void initPopWindow(String orderSn) {
        final Dialog dialog = new Dialog(mActivity, R.style.load_dialog);
        View view = View.inflate(mActivity, R.layout.del_dialog, null);
        dialog.setContentView(view);
        TextView message = (TextView) view.findViewById(R.id.message);
        TextView tv_del_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        message.setText("您确定已经收到商品？");
        tv_del_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sureOrder(orderSn);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 确认收货
     */
    public void sureOrder(String orderSn) {

        // Posts user_id and order_sn to the order-confirmation endpoint; the result arrives
        // through the StringCallback.
        OkHttpUtils.post().url(NetworkConnectionsUtils.ordersure)
                .addParams("user_id", userId)
                .addParams("order_sn", orderSn)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        // A transport failure only shows a toast; the list is not changed.
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response!=null){
                            try {
                                // getString throws JSONException if returnCode or msg is absent,
                                // even on success. That case shows a server error toast.
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("returnCode");
                                String msg = obj.getString("msg");
                                // Only returnCode "1108" counts as success and calls
                                // haveHurrtepage so the host can refresh; any other code shows the
                                // server's msg.
                                if ("1108".equals(status)) {
                                    Toast.makeText(mActivity, "确认收货成功！", Toast.LENGTH_SHORT).show();
                                    checkInterface.haveHurrtepage();
                                } else {
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }


                    }
                });
    }

    /**
     * 加载动画
     */
    public void initProgressDialog() {
        // The loading dialog is built once and reused, so later calls just show it again; touching
        // outside does not close it.
        if (loadbar == null) {
            loadbar = new Dialog(mActivity, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);// 得到加载view
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    // 自定义item接口
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
