/*
 * Binds one parent order per RecyclerView row from parallel lists indexed by row position. Each
 * order's warehouse groups come from kumap at the same index and are shown in a nested MyListView
 * through OrderManagementKuItemAdapter. A tap on the row or on any group reports the order's index
 * to OnItemClickListener. For orders in the "待收货" state, a confirm button opens a dialog, and
 * confirming posts the order number together with the stored userId. A success reply calls back
 * into the host activity through CheckInterface.
 */
package com.branenex.globaldadapro.globaldadapro.adapter.orderadapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单管理（旧）列表：每行一个父订单，显示订单编号、状态、各仓库的商品图片、件数、金额和剩余时间。
 * 各列表按订单下标对齐（orders、state、num、moneySum、times，kumap 的键）。
 * 待收货的订单可以确认收货，成功后通过 CheckInterface 让页面从第一页重新加载。
 */
public class OrderManagementAdapter extends RecyclerView.Adapter<OrderManagementAdapter.Holder> {

    private ArrayList<String> orders;
    private ArrayList<String> state;
    /**
     * Keyed by row index. Each value is the list of warehouse groups for one order, and each group
     * is a list of product maps.
     */
    private HashMap<Integer, ArrayList<ArrayList<HashMap<String, String>>>> kumap;
    private ArrayList<String> num;
    private ArrayList<String> moneySum;
    private ArrayList<String> times;
    private Activity mActivity;
    /**
     * The same object as mActivity, cast in the constructor, so a host that does not implement
     * CheckInterface makes construction throw ClassCastException.
     */
    private CheckInterface checkInterface;
    private OnItemClickListener mListener;
    /**
     * Read once from the "data" SharedPreferences when the adapter is built. It is null if no
     * "userId" was stored, and later changes to the stored value are not picked up.
     */
    private final String userId;

    /**
     * activity 必须实现 CheckInterface，确认收货后由它刷新列表。
     */
    public OrderManagementAdapter(ArrayList<String> orders, ArrayList<String> state, HashMap<Integer, ArrayList<ArrayList<HashMap<String, String>>>> kumap, ArrayList<String> num, ArrayList<String> moneySum, ArrayList<String> times, Activity activity) {
        this.orders = orders;
        this.state = state;
        this.kumap = kumap;
        this.num = num;
        this.moneySum = moneySum;
        this.times = times;
        this.mActivity = activity;
        this.checkInterface = (CheckInterface) activity;
        SharedPreferences preferences = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = preferences.getString("userId", null);
    }

    public void setOnItemClickListener(OnItemClickListener li) {
        mListener = li;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(mActivity).inflate(R.layout.order_management_item, parent, false);
        return new Holder(layout);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Copied into a final local so the anonymous listeners can use it. Each bind installs new
        // listeners, so a recycled holder always reports the order it currently shows.
        final int pos = position;
        holder.tv_orderId.setText("订单编号：" + orders.get(position));
        holder.tv_orderState.setText(state.get(position));
        holder.tv_goodsNum.setText("共" + num.get(position) + "件商品");
        holder.tv_orderMoney.setText("¥ " + moneySum.get(position));
        // 剩余时间只对待付款的订单有意义
        if ("待付款".equals(state.get(position)) && times.get(position) != null && !"".equals(times.get(position))) {
            // Reached only when the state is exactly "待付款" and the time string is neither null nor
            // empty. For example, state "待付款" with time "" hides the line.
            holder.tv_remainTime.setVisibility(View.VISIBLE);
            holder.tv_remainTime.setText("剩余时间：" + times.get(position));
        } else {
            // Set to GONE explicitly because a recycled holder may have made the line visible for
            // an earlier row.
            holder.tv_remainTime.setVisibility(View.GONE);
        }
        // kumap.get(position) boxes the int index into an Integer key, so kumap needs an entry for
        // every row index from 0 to getItemCount() - 1.
        holder.lv_ku.setAdapter(new OrderManagementKuItemAdapter(kumap.get(position), mActivity));
        // 点在商品图片区域也算点了这个订单
        holder.lv_ku.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
            }
        });
        // This listener and the nested list's listener pass the same order index, so the caller
        // gets the same event wherever in the row the tap lands.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(pos);
                }
            }
        });
        // The confirm button is shown and given a listener only for "待收货". Any other state hides
        // it, which also clears what a recycled holder showed.
        if ("待收货".equals(state.get(position))) {
            holder.tv_confirmation.setVisibility(View.VISIBLE);
            holder.tv_confirmation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // orders.get(pos) is read when the tap happens, so the dialog uses whatever
                    // order number the list holds at that moment.
                    initPopWindow(orders.get(pos));
                }
            });
        } else {
            holder.tv_confirmation.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows orders, so state, num, moneySum, times and kumap must all have
        // entries for every index below it.
        return orders.size();
    }

    /**
     * 确认收货的提示框
     */
    public void initPopWindow(final String orderSn) {
        // Reuses the del_dialog layout with its message replaced. Cancel only dismisses the
        // dialog, while confirm sends the request and then dismisses at once without waiting for
        // the reply.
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
        // Posts user_id and order_sn to NetworkConnectionsUtils.ordersure, and the outcome arrives
        // in the callbacks below.
        OkHttpUtils.post().url(NetworkConnectionsUtils.ordersure)
                .addParams("user_id", userId)
                .addParams("order_sn", orderSn)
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
                                // Both returnCode and msg are read before the check, so a reply
                                // missing either key ends in the JSONException branch even when
                                // its code alone would mean success.
                                String status = obj.getString("returnCode");
                                String msg = obj.getString("msg");
                                // Only a returnCode of "1108" takes this path, which shows the
                                // success toast and calls haveHurrtepage so the host can reload.
                                // Any other code shows the msg from the reply.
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
                        } else {
                            // A null response string is reported the same way as JSON that cannot
                            // be parsed.
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    class Holder extends RecyclerView.ViewHolder {
        public TextView tv_orderId;
        public TextView tv_orderState;
        public MyListView lv_ku;
        public TextView tv_goodsNum;
        public TextView tv_orderMoney;
        public TextView tv_remainTime;
        public TextView tv_confirmation;

        public Holder(View itemView) {
            super(itemView);
            tv_orderId = (TextView) itemView.findViewById(R.id.tv_orderId);
            tv_orderState = (TextView) itemView.findViewById(R.id.tv_orderState);
            lv_ku = (MyListView) itemView.findViewById(R.id.lv_ku);
            tv_goodsNum = (TextView) itemView.findViewById(R.id.tv_goodsNum);
            tv_orderMoney = (TextView) itemView.findViewById(R.id.tv_orderMoney);
            tv_remainTime = (TextView) itemView.findViewById(R.id.tv_remainTime);
            tv_confirmation = (TextView) itemView.findViewById(R.id.tv_confirmation);
        }
    }

    /**
     * Implemented by the host activity. Of its two methods, only haveHurrtepage is called from
     * this adapter.
     */
    public interface CheckInterface {
        void noCurrtepage();

        void haveHurrtepage();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
