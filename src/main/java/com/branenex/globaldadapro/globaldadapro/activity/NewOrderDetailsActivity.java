/*
 * Shows one order's details for the signed-in user and runs the actions its status allows.
 * onCreate reads the user id from the "data" preferences and the order number from the launching
 * intent, binds the views and copy handlers, and fetches the shipping-fee table once with
 * getYunInfo. onResume refetches the order with getDataForWeb each time the screen returns, so a
 * payment, review or receipt confirmation done on another screen shows up on return. getDataForWeb
 * fills the notice, logistics, address, per-store goods list, time rows, totals and tax panel,
 * then picks the bottom button by order status. Paying goes through PayTypeActivity,
 * onActivityResult, orderPay and aliPay; confirming receipt goes through initPopWindow to
 * sureOrder, which reloads the order on success.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.bean.SettmentPayModeBean;
import com.branenex.globaldadapro.globaldadapro.activity.webview.PayWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.NewSettlementKuItemAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.SettlementPositionDialogAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.PayResult;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed order, fee and tax data are kept in fields, so the dialogs opened later read whatever the
 * most recent replies left there.
 */
public class NewOrderDetailsActivity extends BaseActivity{
    /**
     * One inner list per store in the order, each holding one map per goods line with the keys
     * img, goodname, goodsnum, goodmoney, kuname, tax, sn and refundNum. It is cleared and rebuilt
     * on every getDataForWeb reply, then handed to NewSettlementKuItemAdapter.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> kulist = new ArrayList<>();
    /**
     * Scratch holders used while parsing. Each goods line gets a fresh goodsmap and each store a
     * fresh goodsList, so the entries already added to kulist are never overwritten by later rows.
     */
    private HashMap<String, String> goodsmap;
    private ArrayList<HashMap<String, String>> goodsList;
    /**
     * Both start empty and are set in onCreate. orderId is sent as order_sn to every order
     * request.
     */
    private String userId = "";
    private String orderId = "";
    private ImageView iv_back;
    private ImageView iv_service;
    private LinearLayout ll_notice;
    private TextView tv_notice;
    private RelativeLayout rl_logistics;
    private TextView tv_orderStatus;
    private TextView tv_logisticsNum;
    private LinearLayout ll_logisticsNum;
    private ImageView iv_copy;
    private ImageView iv_next;
    private TextView tv_name;
    private TextView tv_phone;
    private TextView tv_address;
    private TextView tv_leaving_message;
    private MyListView mylistview;
    private LinearLayout ll_orderTime;
    private LinearLayout ll_orderNum;
    private TextView tv_orderNum;
    private ImageView iv_orderNumCopy;
    private LinearLayout ll_orderCreationTime;
    private TextView tv_orderCreationTime;
    private LinearLayout ll_orderPayTime;
    private TextView tv_orderPayTime;
    private LinearLayout ll_orderSendTime;
    private TextView tv_orderSendTime;
    private RelativeLayout rl_taxation;
    private ImageView iv_taxation_ship;
    private TextView tv_taxationPrice;
    private TextView tv_taxation_desc;
    private TextView tv_goodsNum;
    private TextView tv_goodsWeightAndGuoWeight;
    private TextView tv_goodsPrice;
    private ImageView iv_ship;
    private TextView tv_shipPrice;
    private TextView tv_orderPrice;
    private LinearLayout ll_btn;
    private TextView tv_btn;
    /**
     * Shipping-fee table from getYunInfo, one map per store: store name maps to a region map,
     * where each region maps to a two-item list of first-kilo price and extra-kilo price. A header
     * row keyed "省份" holds the two column titles.
     */
    private HashMap<String, HashMap<String, ArrayList<String>>> positionMap;

    private HashMap<String, ArrayList<String>> provinceMap;
    private HashMap<String, ArrayList<String>> positionNameMap;
    private ArrayList<String> provinceNameList;
    private ArrayList<String> weightList;
    /**
     * positionName, positionNameList and positionList run in parallel, with one entry per store in
     * reply order. They are passed together to SettlementPositionDialogAdapter and stay null until
     * the fee reply has been parsed.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> positionNameList;
    private ArrayList<HashMap<String, HashMap<String, ArrayList<String>>>> positionList;
    private ArrayList<String> positionName;
    private ArrayList<SettmentPayModeBean> payModeList;
    private LinearLayout ll_order;
    /**
     * Filled from the reply's tax_info object. tax_desc is the text initTaxationPopWindow shows,
     * and both stay null until some reply carries tax_info.
     */
    private String tax_title;
    private String tax_desc;
    //去支付时选中的支付方式，PayTypeActivity 返回后更新
    private String payType = "支付宝支付";
    //标识是否在前台运行
    public static boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_orderdetails);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
        // getString with a null default leaves userId null when no "userId" was ever saved in the
        // "data" preferences.
        userId = sp.getString("userId", null);
        orderId = getIntent().getStringExtra("orderId");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_service = (ImageView) findViewById(R.id.iv_service);
        iv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The service icon does nothing unless NewHomeFragment.tel holds a non-empty
                // number.
                if (NewHomeFragment.tel != null && !"".equals(NewHomeFragment.tel)) {
                    // ACTION_DIAL only opens the dialer with the number filled in. The CALL_PHONE
                    // check still gates it, and when the permission is refused only a toast
                    // appears.
                    if (PermissionsUtil.hasPermission(NewOrderDetailsActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                        //拥有权限，go to 拨打电话
                        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NewHomeFragment.tel));
                        // FLAG_ACTIVITY_NEW_TASK starts the dialer in its own task, not on top of
                        // this screen's task.
                        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(dialIntent);
                    } else {
                        // The grant callback builds the same dial intent, so the user lands in the
                        // dialer right after allowing the permission.
                        PermissionsUtil.requestPermission(NewOrderDetailsActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permission) {
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + NewHomeFragment.tel));
                                dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(dialIntent);
                            }
                            @Override
                            public void permissionDenied(@NonNull String[] permission) {
                                Toast.makeText(NewOrderDetailsActivity.this,"有必要权限未授权！",Toast.LENGTH_SHORT).show();
                            }
                        }, new String[]{Manifest.permission.CALL_PHONE});
                    }
                }
            }
        });
        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        tv_notice = (TextView) findViewById(R.id.tv_notice);
        rl_logistics = (RelativeLayout) findViewById(R.id.rl_logistics);
        tv_orderStatus = (TextView) findViewById(R.id.tv_orderStatus);
        tv_logisticsNum = (TextView) findViewById(R.id.tv_logisticsNum);
        ll_logisticsNum = (LinearLayout) findViewById(R.id.ll_logisticsNum);
        iv_copy = (ImageView) findViewById(R.id.iv_copy);
        // Tapping either the copy icon or the number text copies the tracking number. trim drops
        // surrounding whitespace before it goes to the clipboard.
        iv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(tv_logisticsNum.getText().toString().trim());
            }
        });
        tv_logisticsNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(tv_logisticsNum.getText().toString().trim());
            }
        });
        iv_next = (ImageView) findViewById(R.id.iv_next);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_leaving_message = (TextView) findViewById(R.id.tv_leaving_message);
        mylistview = (MyListView) findViewById(R.id.mylistview);
        ll_orderTime = (LinearLayout) findViewById(R.id.ll_orderTime);
        ll_orderNum = (LinearLayout) findViewById(R.id.ll_orderNum);
        tv_orderNum = (TextView) findViewById(R.id.tv_orderNum);
        iv_orderNumCopy = (ImageView) findViewById(R.id.iv_orderNumCopy);
        // The order number is shown straight from the intent extra, before any reply, so it can be
        // copied even when the detail request fails.
        tv_orderNum.setText(orderId);
        iv_orderNumCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(tv_orderNum.getText().toString().trim());
            }
        });
        // The whole order-number row copies as well, not only its icon.
        ll_orderNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyText(tv_orderNum.getText().toString().trim());
            }
        });
        ll_orderCreationTime = (LinearLayout) findViewById(R.id.ll_orderCreationTime);
        tv_orderCreationTime = (TextView) findViewById(R.id.tv_orderCreationTime);
        ll_orderPayTime = (LinearLayout) findViewById(R.id.ll_orderPayTime);
        tv_orderPayTime = (TextView) findViewById(R.id.tv_orderPayTime);
        ll_orderSendTime = (LinearLayout) findViewById(R.id.ll_orderSendTime);
        tv_orderSendTime = (TextView) findViewById(R.id.tv_orderSendTime);
        rl_taxation = (RelativeLayout) findViewById(R.id.rl_taxation);
        iv_taxation_ship = (ImageView) findViewById(R.id.iv_taxation_ship);
        tv_taxationPrice = (TextView) findViewById(R.id.tv_taxationPrice);
        // The tax info icon shows tax_desc, which stays null until a reply with tax_info arrives.
        iv_taxation_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTaxationPopWindow();
            }
        });
        tv_taxation_desc = (TextView) findViewById(R.id.tv_taxation_desc);
        tv_goodsNum = (TextView) findViewById(R.id.tv_goodsNum);
        tv_goodsWeightAndGuoWeight = (TextView) findViewById(R.id.tv_goodsWeightAndGuoWeight);
        tv_goodsPrice = (TextView) findViewById(R.id.tv_goodsPrice);
        iv_ship = (ImageView) findViewById(R.id.iv_ship);
        // The shipping info icon opens the per-store fee table built by getYunInfo.
        iv_ship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initYunPopWindow();
            }
        });
        tv_shipPrice = (TextView) findViewById(R.id.tv_shipPrice);
        tv_orderPrice = (TextView) findViewById(R.id.tv_orderPrice);
        ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
        tv_btn = (TextView) findViewById(R.id.tv_btn);
        // The fee request sends no order or user parameters, so it runs once per creation rather
        // than on every resume.
        getYunInfo();
    }

    @Override
    protected void onResume() {
        isForeground = true;
        super.onResume();
        // The order reloads on each return to the screen, including after the pay type picker,
        // PayResultActivity, the logistics page or the review page close.
        getDataForWeb();
    }

    @Override
    public void onPause() {
        // The flag is cleared on pause, so it is true only between onResume and onPause.
        isForeground = false;
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == PayTypeActivity.RESULT_CODE) {
            payType = data.getStringExtra("paytype");
            orderPay();
        }
    }

    /**
     * Posts order_sn and user_id and rebuilds the screen from the reply. A missing required key,
     * such as order_ship, address, store or a total field, throws inside the try. That stops the
     * filling part-way and shows the server-error toast, while views set before the failure keep
     * their new values.
     */
    public void getDataForWeb() {
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.newOrderDetails)
                .addParams("order_sn",orderId)
                .addParams("user_id",userId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(NewOrderDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // kulist is cleared before parsing, so repeated resumes do not
                                // append the same stores a second time.
                                if (kulist != null) {
                                    kulist.clear();
                                }
                                // A non-null order_msg shows the notice bar and pushes the order
                                // body 50dp down below it. Otherwise the bar is hidden and the top
                                // margin drops to 10dp. New MATCH_PARENT params replace whatever
                                // the layout file set.
                                if(!obj.isNull("order_msg")){
                                    ll_notice.setVisibility(View.VISIBLE);
                                    tv_notice.setText(obj.getString("order_msg"));
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    // dip2px turns the dp margin into pixels for this screen; for
                                    // example, 50dp at density 3.0 gives 150 px.
                                    params.topMargin = dip2px(50);
                                    ll_order.setLayoutParams(params);
                                }else {
                                    ll_notice.setVisibility(View.GONE);
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                                    params.topMargin = dip2px(10);
                                    ll_order.setLayoutParams(params);
                                }
                                JSONObject order_ship = obj.getJSONObject("order_ship");
                                // order_sta is kept as a string and compared with "1" to "6" when
                                // the status label and button are chosen further down.
                                String order_sta = order_ship.getString("order_sta");
                                // The tracking row and its arrow appear only for a non-null,
                                // non-empty ship_num, and only then does rl_logistics get a click
                                // handler that opens the logistics page.
                                if (!order_ship.isNull("ship_num")) {
                                    if (!"".equals(order_ship.getString("ship_num"))) {
                                        ll_logisticsNum.setVisibility(View.VISIBLE);
                                        iv_next.setVisibility(View.VISIBLE);
                                        tv_logisticsNum.setText(order_ship.getString("ship_num"));
                                        rl_logistics.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                            Intent intent = new Intent();
                                            intent.setClass(NewOrderDetailsActivity.this,NewLogisticsQueryActivity.class);
                                            // The logistics page gets the order number under
                                            // "orderSn" and a fixed "kuaidi" value; ship_num
                                            // itself is not passed.
                                            intent.putExtra("kuaidi","tiantian");
                                            intent.putExtra("orderSn",orderId);
                                            startActivity(intent);
                                            }
                                        });
                                    } else {
                                        ll_logisticsNum.setVisibility(View.GONE);
                                        iv_next.setVisibility(View.GONE);
                                    }
                                } else {
                                    ll_logisticsNum.setVisibility(View.GONE);
                                    iv_next.setVisibility(View.GONE);
                                }
                                JSONObject address = obj.getJSONObject("address");
                                tv_name.setText(address.getString("consignee"));
                                tv_phone.setText(address.getString("mobile"));
                                tv_address.setText(address.getString("addr"));
                                // Placeholder text is shown when remark is absent, JSON null,
                                // empty, or the literal string "null".
                                String remark = obj.optString("remark");
                                if (!obj.isNull("remark")) {
                                    if (!"".equals(remark) && remark != null && !"null".equals(remark)) {
                                        tv_leaving_message.setText(remark);
                                    } else {
                                        tv_leaving_message.setText("该订单没有留言备注！");
                                    }
                                } else {
                                    tv_leaving_message.setText("该订单没有留言备注！");
                                }
                                // Each store entry becomes one inner list of kulist. Its
                                // store_name is copied into every goods map as kuname, so each row
                                // carries its own store name.
                                JSONArray storeArr = obj.getJSONArray("store");
                                for (int i = 0; i < storeArr.length(); i++) {
                                    JSONObject storeObj = storeArr.getJSONObject(i);
                                    goodsList = new ArrayList<>();
                                    String kuname = storeObj.getString("store_name");
                                    JSONArray goodsArr = storeObj.getJSONArray("goods");
                                    for (int j = 0; j < goodsArr.length(); j++) {
                                        JSONObject goodsObj = goodsArr.getJSONObject(j);
                                        goodsmap = new HashMap<>();
                                        goodsmap.put("img", NetworkConnectionsUtils.HEADER + goodsObj.getString("spec_img"));
                                        goodsmap.put("goodname", goodsObj.getString("goods_name"));
                                        goodsmap.put("goodsnum", goodsObj.getString("goods_number"));
                                        // The price gets its currency prefix here, so the adapter
                                        // receives ready-to-show text; for example, goods_price
                                        // "12.50" becomes "¥ 12.50".
                                        goodsmap.put("goodmoney", "¥ " + goodsObj.getString("goods_price"));
                                        goodsmap.put("kuname", kuname);
                                        // tax and refundNum fall back to "" when absent, so every
                                        // goods map holds the same set of keys.
                                        if (!goodsObj.isNull("tax_price")) {
                                            goodsmap.put("tax", goodsObj.getString("tax_price"));
                                        } else {
                                            goodsmap.put("tax", "");
                                        }
                                        // The spec's own code spec_sn is used when present, with
                                        // goods_sn as the fallback; if both are missing, getString
                                        // throws into the catch.
                                        if (!goodsObj.isNull("spec_sn")) {
                                            goodsmap.put("sn", goodsObj.getString("spec_sn"));
                                        } else {
                                            goodsmap.put("sn", goodsObj.getString("goods_sn"));
                                        }
                                        if (!goodsObj.isNull("refund_desc")) {
                                            if (!"".equals(goodsObj.getString("refund_desc"))&&goodsObj.getString("refund_desc")!=null) {
                                                goodsmap.put("refundNum", goodsObj.getString("refund_desc"));
                                            } else {
                                                goodsmap.put("refundNum", "");
                                            }
                                        } else {
                                            goodsmap.put("refundNum", "");
                                        }
                                        goodsList.add(goodsmap);
                                    }
                                    kulist.add(goodsList);
                                }
                                // A new adapter replaces the old one on every reload, so the
                                // cleared and refilled kulist needs no change notification.
                                NewSettlementKuItemAdapter settltmentOrdersAdapter = new NewSettlementKuItemAdapter("orderDetails", kulist, NewOrderDetailsActivity.this);
                                mylistview.setAdapter(settltmentOrdersAdapter);
                                // Each time row shows only when its field is non-null. For
                                // example, a reply with create_time but no pay_time or
                                // delivery_time shows just the creation row.
                                if (!obj.isNull("create_time")) {
                                    String create_time = obj.getString("create_time");
                                    ll_orderCreationTime.setVisibility(View.VISIBLE);
                                    tv_orderCreationTime.setText(create_time);
                                } else {
                                    ll_orderCreationTime.setVisibility(View.GONE);
                                }
                                if (!obj.isNull("pay_time")) {
                                    String pay_time = obj.getString("pay_time");
                                    ll_orderPayTime.setVisibility(View.VISIBLE);
                                    tv_orderPayTime.setText(pay_time);
                                } else {
                                    ll_orderPayTime.setVisibility(View.GONE);
                                }
                                if (!obj.isNull("delivery_time")) {
                                    String delivery_time = obj.getString("delivery_time");
                                    ll_orderSendTime.setVisibility(View.VISIBLE);
                                    tv_orderSendTime.setText(delivery_time);
                                } else {
                                    ll_orderSendTime.setVisibility(View.GONE);
                                }
                                // Totals are shown exactly as sent, with no arithmetic here; for
                                // example, total_num 3 and total_weight 1.2 give "共3件 1.2kg". Any
                                // missing key in these lines throws, leaving the tax panel, button
                                // and status from the previous load.
                                tv_goodsNum.setText("共"+obj.getString("total_num")+"件 "+obj.getString("total_weight")+"kg");
                                tv_goodsWeightAndGuoWeight.setText("(商品重量："+obj.getString("goods_weight")+"kg；包材重量："+obj.getString("package_weight")+"kg )");
                                tv_goodsPrice.setText("¥ "+obj.getString("total_goods_price"));
                                tv_shipPrice.setText("¥ "+obj.getString("total_ship_fee"));
                                tv_orderPrice.setText("¥ "+obj.getString("total_pay"));
                                // The tax row is hidden when total_tax is null or exactly the
                                // string "0". A value such as "0.00" does not equal "0", so it
                                // still shows the row with "¥ 0.00".
                                if (!obj.isNull("total_tax")) {
                                    String total_tax = obj.getString("total_tax");
                                    if ("0".equals(total_tax)) {
                                        rl_taxation.setVisibility(View.GONE);
                                    } else {
                                        rl_taxation.setVisibility(View.VISIBLE);
                                        tv_taxationPrice.setText("¥ " +total_tax);
                                        // The detail line under the tax amount shows only for a
                                        // non-null, non-empty tax_detail.
                                        if(!obj.isNull("tax_detail")){
                                            if(!"".equals(obj.getString("tax_detail"))){
                                                tv_taxation_desc.setVisibility(View.VISIBLE);
                                                tv_taxation_desc.setText(obj.getString("tax_detail"));
                                            }else {
                                                tv_taxation_desc.setVisibility(View.GONE);
                                            }
                                        }else {
                                            tv_taxation_desc.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    rl_taxation.setVisibility(View.GONE);
                                }
                                // tax_info is optional. Without it, tax_title and tax_desc keep
                                // the values from an earlier reply, or stay null on the first one.
                                if (!obj.isNull("tax_info")) {
                                    JSONObject tax_info = obj.getJSONObject("tax_info");
                                    tax_title = tax_info.getString("tax_title");
                                    tax_desc = tax_info.getString("tax_desc");
                                }
                                String refund = "(部分退款)";
                                String orderStatus = "";
                                // Status "6" is handled first, so it hides the button and never
                                // gets the partial-refund suffix. A value outside 1 to 6 leaves
                                // the label empty and the button row as the previous load left it.
                                if("6".equals(order_sta)){
                                    ll_btn.setVisibility(View.GONE);
                                    orderStatus ="已退款";
                                    tv_orderStatus.setText(orderStatus);
                                }else {
                                    //1:待付款、2:待发货、3:待收货、4:待评价、5:已完成
                                    if("1".equals(order_sta)){
                                        orderStatus ="待付款";
                                        ll_btn.setVisibility(View.VISIBLE);
                                        tv_btn.setText("去支付");
                                        // Paying opens PayTypeActivity for a result with the
                                        // current payType preselected. The choice comes back
                                        // through onActivityResult, which calls orderPay.
                                        tv_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.setClass(NewOrderDetailsActivity.this, PayTypeActivity.class);
                                                intent.putExtra("type", payType);
                                                startActivityForResult(intent, 0);
                                            }
                                        });
                                    }else if("2".equals(order_sta)){
                                        orderStatus ="待发货";
                                        ll_btn.setVisibility(View.GONE);
                                    }else if("3".equals(order_sta)){
                                        orderStatus ="待收货";
                                        ll_btn.setVisibility(View.VISIBLE);
                                        tv_btn.setText("确认收货");
                                        // Confirming receipt first asks through initPopWindow;
                                        // only that dialog's confirm button calls sureOrder.
                                        tv_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                initPopWindow();
                                            }
                                        });
                                    }else if("4".equals(order_sta)){
                                        orderStatus ="待评价";
                                        ll_btn.setVisibility(View.VISIBLE);
                                        tv_btn.setText("立即评价");
                                        // The review page gets the order number under the
                                        // lower-case key "orderid".
                                        tv_btn.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent();
                                                intent.setClass(NewOrderDetailsActivity.this, NewEvaluatedGoodsActivity.class);
                                                intent.putExtra("orderid", orderId);
                                                startActivity(intent);
                                            }
                                        });
                                    }else if("5".equals(order_sta)) {
                                        orderStatus ="已完成";
                                        ll_btn.setVisibility(View.GONE);
                                    }
                                    // refund_sku is parsed as a number, and any value above 0
                                    // appends the partial-refund suffix; for example, "2" on
                                    // status 3 gives "待收货(部分退款)". A non-numeric value throws
                                    // NumberFormatException, which the catch below also handles.
                                    if(!order_ship.isNull("refund_sku")){
                                        if(Double.valueOf(order_ship.getString("refund_sku"))>0){
                                            tv_orderStatus.setText(orderStatus+refund);
                                        }else {
                                            tv_orderStatus.setText(orderStatus);
                                        }
                                    }else {
                                        tv_orderStatus.setText(orderStatus);
                                    }
                                }
                            } catch (Exception e) {
                                // The catch takes Exception, not only JSONException, so a
                                // number-parsing failure while filling also ends in the
                                // server-error toast.
                                e.printStackTrace();
                                Toast.makeText(NewOrderDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NewOrderDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the per-store fee table for initYunPopWindow. For each store it makes a region list
     * that starts with the header "省份" and a region map whose header row holds the two column
     * titles. It then adds one row per feeArr entry holding that entry's priority and extra
     * prices.
     */
    public void getYunInfo() {
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.getYunInfo)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(NewOrderDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                JSONArray shipFeeArr = obj.getJSONArray("shipFee");
                                // The three outer lists are replaced rather than cleared, so a
                                // second call never mixes with old data.
                                positionList = new ArrayList<>();
                                positionName = new ArrayList<>();
                                positionNameList = new ArrayList<>();
                                for (int i = 0; i < shipFeeArr.length(); i++) {
                                    positionMap = new HashMap<>();
                                    JSONObject shipFeeObj = shipFeeArr.getJSONObject(i);
                                    String storeName = shipFeeObj.getString("storeName");
                                    positionName.add(storeName);
                                    JSONArray feeArr = shipFeeObj.getJSONArray("feeArr");
                                    provinceMap = new HashMap<>();
                                    positionNameMap = new HashMap<>();
                                    provinceNameList = new ArrayList<>();
                                    for(int j=0;j<feeArr.length();j++){
                                        // The header is added at j == 0 inside the loop. A store
                                        // with an empty feeArr therefore gets no header and no key
                                        // in positionMap or positionNameMap, but still adds an
                                        // empty map to each list, which keeps the lists aligned
                                        // with positionName.
                                        if(j==0){
                                            weightList=new ArrayList<>();
                                            provinceNameList.add("省份");
                                            weightList.add("首重(1kg)");
                                            weightList.add("续重(+1kg)");
                                            provinceMap.put("省份",weightList);
                                        }
                                        weightList=new ArrayList<>();
                                        JSONObject feeObj = feeArr.getJSONObject(j);
                                        String region = feeObj.getString("region");
                                        String priority = feeObj.getString("priority");
                                        String extra = feeObj.getString("extra");
                                        // For example, feeArr [{region A, priority 10, extra 5}]
                                        // gives provinceNameList [省份, A] and provinceMap {省份:
                                        // [首重(1kg), 续重(+1kg)], A: [10, 5]}.
                                        provinceNameList.add(region);
                                        weightList.add(priority);
                                        weightList.add(extra);
                                        provinceMap.put(region,weightList);
                                        // Both maps hold only this store's name as their key.
                                        // Putting it again on every row stores the same map and
                                        // list objects, so later rows are still included.
                                        positionMap.put(storeName, provinceMap);
                                        positionNameMap.put(storeName,provinceNameList);
                                    }
                                    positionList.add(positionMap);
                                    positionNameList.add(positionNameMap);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(NewOrderDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(NewOrderDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Posts the receipt confirmation. A returnCode of "1108" is treated as success and reloads the
     * order so the status and button move on; any other code shows the server's msg. A parse
     * failure only logs, with no toast.
     */
    public void sureOrder(){
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.ordersure)
                .addParams("user_id",userId)
                .addParams("order_sn",orderId)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(NewOrderDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String status = obj.getString("returnCode");
                                String msg = obj.getString("msg");
                                if("1108".equals(status)){
                                    Toast.makeText(NewOrderDetailsActivity.this,"确认收货成功！",Toast.LENGTH_SHORT).show();
                                    getDataForWeb();
                                }else {
                                    Toast.makeText(NewOrderDetailsActivity.this,msg,Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(NewOrderDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Pays the order again with the chosen label. The reply is handled as the settlement screens
     * handle createOrder's: "url_params" goes to the Alipay SDK, a non-empty "redirectUrl" opens
     * the web payment.
     */
    public void orderPay() {
        OkHttpUtils.post()
                .url(NetworkConnectionsUtils.orderPay)
                .addParams("user_id",userId)
                .addParams("order_sn",orderId)
                .addParams("pay_type",payType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(NewOrderDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // url_params is checked first, so a reply carrying both fields goes to
                            // Alipay, and a reply with neither does nothing visible.
                            if (!obj.isNull("url_params")) {
                                // "order" must come with url_params; if it is missing, getString
                                // throws into the catch and the server-error toast appears.
                                aliPay(obj.getString("order"), obj.getString("url_params"));
                            } else if (!obj.isNull("redirectUrl") && !"".equals(obj.getString("redirectUrl"))) {
                                Intent intent = new Intent();
                                intent.setClass(NewOrderDetailsActivity.this, PayWebViewActivity.class);
                                intent.putExtra("url", obj.getString("redirectUrl"));
                                // The web payment page is keyed by the reply's requestId, not by
                                // orderId, and its "type" is fixed at "1".
                                intent.putExtra("orderId", obj.getString("requestId"));
                                intent.putExtra("type", "1");
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(NewOrderDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * PayTask.pay blocks, so it runs on its own thread. Its answer opens PayResultActivity as the
     * settlement screens map it: 9000 S, 8000 L, 6001 Q, anything else F.
     */
    public void aliPay(final String order, final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only the resultStatus that PayResult reads from the raw PayTask answer is used
                // to choose the outcome.
                final String resultStatus = new PayResult(new PayTask(NewOrderDetailsActivity.this).pay(orderInfo, true)).getResultStatus();
                // The result screen is started back on the UI thread, because the answer arrives
                // on the worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(NewOrderDetailsActivity.this, PayResultActivity.class);
                        intent.putExtra("type", "9000".equals(resultStatus) ? "S" : "8000".equals(resultStatus) ? "L" : "6001".equals(resultStatus) ? "Q" : "F");
                        // PayResultActivity gets the "order" string from the pay reply, not this
                        // screen's orderId.
                        intent.putExtra("order", order);
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    public void initYunPopWindow() {
        // Shows the fee table in a dialog that closes on an outside tap or on the delete icon. The
        // adapter gets the three parallel lists as getYunInfo left them when the dialog opens.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.settlement_yunfei_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ListView dialog_list=(ListView)view.findViewById(R.id.dialog_list);
        ImageView iv_delete=(ImageView)view.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        SettlementPositionDialogAdapter positionDialogAdapter = new SettlementPositionDialogAdapter(positionList,positionName,positionNameList,NewOrderDetailsActivity.this);
        dialog_list.setAdapter(positionDialogAdapter);
        dialog.show();
    }

    public void initTaxationPopWindow() {
        // Reuses the shopping-cart limit dialog layout to show tax_desc; tapping the youyong area
        // closes it. Unlike the fee dialog, this one does not set cancel on outside touch.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.shappingcar_xiangou_dialog, null);
        dialog.setContentView(view);
        TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
        LinearLayout youyong = (LinearLayout) view.findViewById(R.id.youyong);
        tv_text.setText(tax_desc);
        youyong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initPopWindow(){
        // Reuses the delete-confirm layout as a receipt question. Cancel only closes it; confirm
        // calls sureOrder and closes it at once, before the request answers.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.del_dialog, null);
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
                sureOrder();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * 复制到剪切板
     *
     * @param content
     */
    public void copyText(String content) {
        // setText replaces any current clip with the plain text given.
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(content);
        // The toast shows even when content is empty, for example when no tracking number has been
        // set yet.
        Toast.makeText(this,"已复制到剪切板！",Toast.LENGTH_SHORT).show();
    }

    /**
     * Converts dp to pixels with the screen density and rounds to the nearest pixel by adding 0.5
     * before the int cast; for example, 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    private int dip2px(float dpValue){
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue*scale+0.5f);
    }
}
