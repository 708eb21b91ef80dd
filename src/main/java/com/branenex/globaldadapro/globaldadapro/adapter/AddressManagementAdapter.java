/*
 * Shows a user's saved addresses in a RecyclerView, with an optional header row at position 0 that
 * shifts every address index down by one. Each bound row styles itself by its place in the list,
 * greys out addresses whose addressType is not "0" and rejects taps on them, and wires up four
 * actions. The edit area opens AddAddressActivity, a row tap in settlement mode hands the address
 * to a fresh NewSettlementActivity, the delete button posts to the server, and an optional item
 * listener receives positions. Deletion shows a lazily built loading dialog and, on success,
 * reports through CheckInterface; the adapter never changes the list itself. The user id is read
 * once from shared preferences at construction and sent with each delete request.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.AddAddressActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewSettlementActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManagementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0;//说明是带有Header的
    public static final int TYPE_NORMAL = 1;//说明是不带有header和footer的
    /**
     * Forwarded unchanged as the "goodsList" extra when an address is picked for settlement.
     */
    private String goodListStr = "";
    /**
     * Only the value "settlement" makes a tap on the row main area navigate; any other value
     * leaves that tap doing nothing for selectable addresses.
     */
    private String type = "";
    private Activity mActivity;
    private View mHeaderView;
    /**
     * Each map holds one address under string keys such as "name", "phone", "allAddress",
     * "isDefault", "addressId" and "addressType". The reference passed in is kept as is, so the
     * caller's list is the one read at bind time.
     */
    private ArrayList<HashMap<String, String>> addressList = new ArrayList<>();
    private MyCollectionAdapter.OnItemClickListener mListener;
    private Dialog loadbar;
    private final String userId;
    /**
     * When this equals "HongKong", the picked address travels under the "addressListHongKong"
     * extra instead of "addressList".
     */
    private String addressType = "";

    public AddressManagementAdapter(String addressType, String type, String goodsIdStirng, ArrayList<HashMap<String, String>> addressList, Activity activity) {
        this.type = type;
        this.goodListStr = goodsIdStirng;
        this.addressList = addressList;
        this.mActivity = activity;
        this.addressType = addressType;
        SharedPreferences userSharedPreferences = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        // Read once here, so a later change to the stored id is not seen by this adapter's delete
        // requests.
        userId = userSharedPreferences.getString("userId", null);
    }


    public void setOnItemClickListener(MyCollectionAdapter.OnItemClickListener li) {
        mListener = li;
    }


    /**
     * notifyItemInserted(0) is needed because getItemCount now reports one extra row and every
     * address shifts down one slot.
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

        // Without a header every position is an address row, so position 0 must not be treated as
        // the header.
        if (mHeaderView == null) {
            return TYPE_NORMAL;
        }
        if (position == 0) {
            //第一个item应该加载Header
            return TYPE_HEADER;
        }

        return TYPE_NORMAL;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header view is wrapped in a Holder too; its address fields stay unused because
        // header rows return early from onBindViewHolder.
        if (mHeaderView != null && viewType == TYPE_HEADER) return new Holder(mHeaderView);
        View layout = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_management_item, parent, false);


        return new Holder(layout);


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderParent, final int position) {
        // Header rows carry no address data, so binding stops before any list lookup.
        if (getItemViewType(position) == TYPE_HEADER) return;
        // pos subtracts the header slot; every addressList lookup below uses it.
        final int pos = getRealPosition(holderParent);

        // With a null list getItemCount still reports one row, and this return leaves that row
        // unbound.
        if (addressList == null) {
            return;
        }
        //边距
        final float scale = mActivity.getResources().getDisplayMetrics().density;
        // Converts dp to pixels with rounding. For example, density 2.0 gives (int)(20 + 0.5) = 20
        // px of padding and (int)(120 + 0.5) = 120 px for the delete button width; density 1.5
        // gives 15 and 90.
        final int padding = (int) (10.0f * scale + 0.5f);
        final int delete = (int) (60.0f * scale + 0.5f);
        final Holder holder = (Holder) holderParent;


        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(delete, RelativeLayout.LayoutParams.MATCH_PARENT);

        // A one-item list takes this branch, because pos 0 is also the last index: it gets the top
        // shape and a hidden divider, never the bottom shape.
        if (pos == 0) {//第一个，上边距10
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = 0;
            deleteParams.topMargin = padding;
            deleteParams.bottomMargin = 0;
            holder.view.setVisibility(View.GONE);
            holder.ll_index.setBackgroundResource(R.drawable.address_item_top_shape_bp);
        } else {
            if (pos == this.addressList.size() - 1) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                deleteParams.topMargin = 0;
                deleteParams.bottomMargin = 0;
                holder.view.setVisibility(View.VISIBLE);
                holder.ll_index.setBackgroundResource(R.drawable.address_item_bottom_shape_bp);
            } else {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = 0;
                deleteParams.topMargin = 0;
                deleteParams.bottomMargin = 0;
                holder.view.setVisibility(View.VISIBLE);
                holder.ll_index.setBackgroundResource(R.drawable.address_item_center_shape_bp);
            }

        }

        // The main area and the delete button get fresh params on every bind, so a recycled view
        // never keeps margins from an earlier position.
        holder.main.setLayoutParams(layoutParams);
        holder.delete.setLayoutParams(deleteParams);
        // These listeners capture pos at bind time, so each click reads the map at that index as
        // of the latest bind.
        holder.rl_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen gets a one-element list holding a copy of this address in which
                // "address" comes from the raw "address" key. The settlement path further down
                // fills "address" from "allAddress" instead.
                if ("0".equals(addressList.get(pos).get("addressType"))) {
                    ArrayList<HashMap<String, String>> addressListIntent = new ArrayList<HashMap<String, String>>();
                    HashMap<String, String> addressMapIntent = new HashMap<String, String>();
                    addressMapIntent.put("name", addressList.get(pos).get("name"));
                    addressMapIntent.put("phone", addressList.get(pos).get("phone"));
                    addressMapIntent.put("idCard", addressList.get(pos).get("idCard"));
                    addressMapIntent.put("province", addressList.get(pos).get("province"));
                    addressMapIntent.put("city", addressList.get(pos).get("city"));
                    addressMapIntent.put("area", addressList.get(pos).get("area"));
                    addressMapIntent.put("address", addressList.get(pos).get("address"));
                    addressMapIntent.put("isDefault", addressList.get(pos).get("isDefault"));
                    addressMapIntent.put("addressId", addressList.get(pos).get("addressId"));
                    addressListIntent.add(addressMapIntent);

                    Intent intent = new Intent();
                    intent.setClass(mActivity, AddAddressActivity.class);
                    intent.putExtra("isAdd", "modify");
                    intent.putExtra("addressList", addressListIntent);
                    mActivity.startActivity(intent);
                } else {
                    Toast.makeText(mActivity, "该地址不可选！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        holder.tv_name.setText(addressList.get(pos).get("name"));//名字
        holder.tv_phone.setText(addressList.get(pos).get("phone"));//电话
        // Only the exact string "1" marks the default; a missing or other value hides the badge,
        // so recycled rows do not keep a stale badge.
        if ("1".equals(addressList.get(pos).get("isDefault"))) {
            holder.iv_default.setVisibility(View.VISIBLE);
        } else {
            holder.iv_default.setVisibility(View.GONE);
        }
        holder.tv_address.setText(addressList.get(pos).get("allAddress"));
        holder.main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("0".equals(addressList.get(pos).get("addressType"))) {
                    // Selecting an address rebuilds the settlement screen instead of returning a
                    // result: any open NewSettlementActivity is finished, a new one starts with
                    // the goods string and the chosen address, and this activity closes.
                    if ("settlement".equals(type)) {
                        ArrayList<HashMap<String, String>> addressListIntent = new ArrayList<HashMap<String, String>>();
                        HashMap<String, String> addressMapIntent = new HashMap<String, String>();
                        addressMapIntent.put("name", addressList.get(pos).get("name"));
                        addressMapIntent.put("phone", addressList.get(pos).get("phone"));
                        addressMapIntent.put("idCard", addressList.get(pos).get("idCard"));
                        addressMapIntent.put("province", addressList.get(pos).get("province"));
                        addressMapIntent.put("city", addressList.get(pos).get("city"));
                        addressMapIntent.put("area", addressList.get(pos).get("area"));
                        addressMapIntent.put("address", addressList.get(pos).get("allAddress"));
                        addressMapIntent.put("isDefault", addressList.get(pos).get("isDefault"));
                        addressMapIntent.put("addressId", addressList.get(pos).get("addressId"));
                        addressListIntent.add(addressMapIntent);
                        //如果有界面未完成，这关闭界面
                        if (NewSettlementActivity.mActivity != null) {
                            NewSettlementActivity.mActivity.finish();
                        }
                        Intent intent = new Intent();
                        intent.setClass(mActivity, NewSettlementActivity.class);
                        intent.putExtra("goodsList", goodListStr);
                        if ("HongKong".equals(addressType)) {
                            intent.putExtra("addressListHongKong", addressListIntent);
                        } else {
                            intent.putExtra("addressList", addressListIntent);
                        }
                        mActivity.startActivity(intent);
                        mActivity.finish();
                    }
                } else {
                    Toast.makeText(mActivity, "该地址不可选！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Both branches set every colour and the edit icon, so a recycled view always matches the
        // selectability of its current address.
        if ("0".equals(addressList.get(pos).get("addressType"))) {
            holder.tv_name.setTextColor(Color.parseColor("#1c1c1c"));//名字
            holder.tv_phone.setTextColor(Color.parseColor("#1c1c1c"));//电话
            holder.tv_address.setTextColor(Color.parseColor("#1c1c1c"));//地址
            holder.iv_modify.setBackgroundResource(R.mipmap.compile);
        } else {
            holder.tv_name.setTextColor(Color.parseColor("#999999"));//名字
            holder.tv_phone.setTextColor(Color.parseColor("#999999"));//电话
            holder.tv_address.setTextColor(Color.parseColor("#999999"));//地址
            holder.iv_modify.setBackgroundResource(R.mipmap.yaoqingma_login);
        }
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the address id; the position argument is not read by delectAddressForWeb.
                delectAddressForWeb(addressList.get(pos).get("addressId"),pos);
            }
        });
        // The whole-row listener is attached only when a listener was set before binding; rows
        // bound earlier keep their old state until they are bound again.
        if (mListener != null) {
            holderParent.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mListener.onItemClick(pos);

                }
            });
        }

    }
    /**
     * Shows the loading dialog, then posts user_id and address_id asynchronously. The callbacks
     * dismiss the dialog and toast the outcome.
     */
    public void delectAddressForWeb(String addressId,int position) {
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.shanchu)
                .addParams("user_id", userId)
                .addParams("address_id", addressId)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e) {
                        loadbar.dismiss();
                        Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            JSONObject obj = null;
                            try {
                                obj = new JSONObject(response);
                                String status = obj.getString("returnCode");
                                // Only returnCode "1047" counts as success. Any other code shows
                                // the server's "msg" text, and the row stays in the list either
                                // way until the host reloads it.
                                if ("1047".equals(status)) {
                                    Toast.makeText(mActivity, "删除成功！", Toast.LENGTH_SHORT).show();
                                    checkInterface.haveHurrtepage();
                                } else {
                                    String msg = obj.getString("msg");
                                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                                }
                                loadbar.dismiss();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            loadbar.dismiss();
                            Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * 进度条
     */
    public void initProgressDialog() {
        // The dialog is built once and reused, so repeated deletes show the same instance; it
        // cannot be dismissed by touching outside it.
        if (loadbar == null) {
            loadbar = new Dialog(mActivity, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = mActivity.getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the header when present. For example, 4 addresses with a header give 5
        // rows, and 4 without give 4.
        if (addressList != null) if (mHeaderView == null) return addressList.size();
        else return addressList.size() + 1;
        else return 1;//显示无内容显示
    }

    public int getRealPosition(RecyclerView.ViewHolder holder) {
        int position = holder.getLayoutPosition();
        // Maps an adapter position to an address index. With a header, layout position 3 becomes
        // index 2; without one, it stays 3.
        return mHeaderView == null ? position : position - 1;
    }


    /**
     * One holder type serves both header and address rows. Every field is looked up by id in the
     * item view, so it depends on the ids that view contains.
     */
    class Holder extends RecyclerView.ViewHolder {
        public RelativeLayout main;
        public Button delete;
        public View view;
        public LinearLayout ll_index;
        public RelativeLayout rl_modify;
        public TextView tv_name;
        public TextView tv_phone;
        public ImageView iv_default;
        public TextView tv_address;
        public ImageView iv_modify;

        public Holder(View itemView) {
            super(itemView);
            ll_index = (LinearLayout) itemView.findViewById(R.id.ll_index);
            rl_modify = (RelativeLayout) itemView.findViewById(R.id.rl_modify);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_phone = (TextView) itemView.findViewById(R.id.tv_phone);
            iv_default = (ImageView) itemView.findViewById(R.id.iv_default);
            tv_address = (TextView) itemView.findViewById(R.id.tv_address);
            view = itemView.findViewById(R.id.view);
            delete = (Button) itemView.findViewById(R.id.delete);
            main = (RelativeLayout) itemView.findViewById(R.id.main);
            iv_modify = (ImageView) itemView.findViewById(R.id.iv_modify);


        }
    }

    private CheckInterface checkInterface;


    /**
     * Host callback registered via setCheckInterface; haveHurrtepage is invoked after the server
     * confirms a deletion, because the adapter leaves addressList untouched.
     */
    public interface CheckInterface {

        void haveHurrtepage();

        void noCurrtepage();

    }

    /**
     * Single-callback interface that receives the clicked row's position.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // In a grid the header fills the whole row. With span count 3, the header row has span
        // size 3 and every address row 1, so addresses flow three per row beneath it.
        if (manager instanceof GridLayoutManager) {//如果是GridLayoutManager，Header占满一行
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return (getItemViewType(position) == TYPE_HEADER) ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    public void setCheckInterface(CheckInterface checkInterface) {
        this.checkInterface = checkInterface;
    }

}
