/*
 * Runs the checkout screen, from the cart selection it is launched with through to payment. Each
 * resume posts the selection and the stored user id to the settlement endpoint and rebuilds the
 * address strip, the per-store goods list, the shipping companies and the payment modes from the
 * reply. Picking a shipping company or an address re-quotes the fee through updateRate, using
 * webprice and weight_arr kept from that reply. Buying needs an addressId, opens the payment popup
 * and calls createOrder, whose reply leads to a stock dialog, a renewal screen, a pre-sale notice
 * or pay. pay either starts the Alipay SDK on a worker thread, whose result returns through
 * mHandler to PayResultActivity, or opens a payment web page.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.alipay.sdk.app.PayTask;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.bean.SettmentPayModeBean;
import com.branenex.globaldadapro.globaldadapro.activity.webview.PayWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.KuaidiAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.home.BasicSkinCareAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.PayModeAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.SettlementAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.SettlementKuItemAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.settlement.SettlementPositionDialogAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.shopingcar.ShopcarPromptDialogAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.PayResult;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 结算中心的界面
 */
public class SettlementActivity extends BaseActivity {
    public static final String RSA_PUBLIC = "";
    /**
     * Static flag that is true between onResume and onPause; being static, it can be read without
     * a reference to this activity.
     */
    public static boolean isForeground = false;
    /**
     * Message 'what' code that aliPay's worker thread uses to post the raw payment result to
     * mHandler; handleMessage only acts on this code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private ImageView iv_back;
    private ImageView iv_prompt;
    private TextView tv_prompt;
    private EditText et_message;
    private ImageView iv_adddizhi;
    private TextView tv_num;  //商品总数
    private TextView tv_payMoney;  //支付总价格
    private TextView tv_pay;
    private TextView tv_yunmoney;  //物流费
    private RecyclerView myRecyclerView;
    private SettlementAdapter settlementAdapter;
    private MyListView mylistview;
    private SettlementKuItemAdapter settltmentOrdersAdapter;
    private RelativeLayout rl_choosekuaidi;
    private TextView tv_kuaidi;  //快递公司名
    private KuaidiAdapter kuaidiAdapter;
    private ListView lv_kuaidi;
    private TextView tv_cancel;
    private TextView tv_czzmoney;  //账户余额金额
    private RelativeLayout rl_czzmoney;  //获取余额的layout
    private LinearLayout ll_czzmoney;
    private RelativeLayout rl_address;
    private TextView tv_dailimoney;  //代理金额
    private RelativeLayout goumai;
    /**
     * Popup for choosing a shipping company; initkuaidiPopupWindow replaces it with a new window
     * on every open.
     */
    private PopupWindow photoMenuWindow;
    /**
     * Popup for choosing a payment mode; initPayPopupWindow replaces it on every open, and its
     * dismissal restores the window alpha.
     */
    private PopupWindow payPhotoMenuWindow;
    private String key;
    private String userId;
    private String num;
    private String price;
    private String pay;
    private JSONArray goodsarr;
    private String goodstr;
    private HashMap<String, String> goodsmap;
    private HashMap<String, String> kuaidiMap;
    private String kuaidi1;
    private ArrayList<HashMap<String, String>> goodsList;  //存储商家下对应的商品的集合
    /**
     * Backing list for the address RecyclerView. It is emptied and refilled on every settlement
     * reply, so a tapped position maps straight to its 'address_id' entry.
     */
    private ArrayList<HashMap<String, String>> addresslist = new ArrayList<>();
    private HashMap<String, String> addressmap;
    private ArrayList<Integer> img = new ArrayList<>();
    private ArrayList<HashMap<String, String>> kuaidi;
    private ImageView iv_weight;
    private TextView tv_weight;
    private ImageView iv_yun;
    private LinearLayout ll_goodsWeightAndGuoWeight;
    private TextView tv_goodsWeightAndGuoWeight;
    /**
     * Cart selection from the launching intent's "goodsList" extra. Every request sends it as
     * 'checked' after each '=' becomes ':', so "k=v" is sent as "k:v".
     */
    private String goodListStr = "";
    /**
     * Address the order ships to. It stays null until a settlement reply lists an address or the
     * user taps one, and the buy button refuses to continue while it is null.
     */
    private String addressId;
    /**
     * Loading dialog that initProgressDialog creates once and reuses; createOrder and updateRate
     * dismiss it in every callback branch.
     */
    private Dialog loadbar;
    /**
     * One inner list per entry of the reply's 'store' array, each holding a map per goods item;
     * SettlementKuItemAdapter renders it grouped by store.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> kulist = new ArrayList<>();
    /**
     * Order id from the createOrder reply, set by pay before aliPay starts, so that mHandler can
     * pass it to PayResultActivity as "order".
     */
    private String alipayOrder;
    /**
     * 'total_price' from the last settlement reply. It is sent as total_price whenever updateRate
     * re-quotes shipping after a company or address change.
     */
    private String webprice = "";
    /**
     * Raw 'weight_arr' string from the settlement reply, forwarded unchanged as the 'weight'
     * parameter of updateRate.
     */
    private String weight_arr;
    private boolean isPayEnough = false;
    /**
     * Created on the main thread during construction, so handleMessage runs there. That lets
     * aliPay's worker thread hand over the result while all view and activity work stays on the UI
     * thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the raw result string returned by PayTask.pay so that its status field
                    // can be read.
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // On success it toasts, opens PayResultActivity with type "S" and the
                        // order id, and finishes, so back does not return to checkout.
                        Toast.makeText(SettlementActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        Intent intent=new Intent();
                        intent.setClass(SettlementActivity.this,PayResultActivity.class);
                        intent.putExtra("type","S");
                        intent.putExtra("order",alipayOrder);
                        startActivity(intent);
                        finish();
                    } else {
                        // Status "8000" opens PayResultActivity with type "L". Unlike success,
                        // this activity is not finished and stays in the back stack.
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Intent intent=new Intent();
                            intent.setClass(SettlementActivity.this,PayResultActivity.class);
                            intent.putExtra("type","L");
                            intent.putExtra("order",alipayOrder);
                            startActivity(intent);
                        } else {
                            // Status "6001" opens PayResultActivity with type "Q"; this screen
                            // also stays open underneath.
                            if(TextUtils.equals(resultStatus, "6001")){
                                Intent intent=new Intent();
                                intent.setClass(SettlementActivity.this,PayResultActivity.class);
                                intent.putExtra("type","Q");
                                intent.putExtra("order",alipayOrder);
                                startActivity(intent);
                            }else{
                                // 其他值就可以判断为支付失败
                                Toast.makeText(SettlementActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                                // Every other status falls through to type "F", after the failure
                                // toast.
                                Intent intent=new Intent();
                                intent.setClass(SettlementActivity.this,PayResultActivity.class);
                                intent.putExtra("type","F");
                                intent.putExtra("order",alipayOrder);
                                startActivity(intent);
                            }

                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    private SettmentPayModeBean settmentPayModeBean;
    /**
     * pay_code of the payment mode that is currently checked. getDataForWeb presets it to the
     * first mode, the item click listener changes it, and the go-pay button passes it to
     * createOrder.
     */
    private String payCode = "";
    /**
     * Mirrors whether the goods and package weight breakdown is showing; iv_weight flips it
     * together with the layout's visibility.
     */
    private boolean isFlag = false;
    /**
     * Payment modes from the settlement reply's 'payment' array. It is rebuilt only when that
     * array is present and non-empty; otherwise it keeps its earlier value.
     */
    private ArrayList<SettmentPayModeBean> payModeList;
    private PayModeAdapter mAdapter;
    /**
     * 支付方式点击监听
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (SettmentPayModeBean bean : payModeList) {
                bean.setChecked(false);
            }
            payModeList.get(position).setChecked(true);
            payCode = payModeList.get(position).getPay_code();
            mAdapter.notifyDataSetChanged();
        }
    };
    private CheckBox cb_alipay;
    private CheckBox cb_weixin;
    private CheckBox cb_yinlian;
    /**
     * Defaults to the first 'ship_code' of every settlement reply and is replaced when a company
     * is tapped; createOrder sends it as shipping_code.
     */
    private String kuaidiCode = "";  //获取快递的code
    /**
     * Store names from the rate table, in the order getYunInfo reads them, one per shipFee entry.
     */
    private ArrayList<String> positionName;
    /**
     * One map per store: store name mapped to a map from region to [first-weight fee, extra-weight
     * fee]. Each also holds a header row "省份" that carries the column titles.
     */
    private ArrayList<HashMap<String, HashMap<String, ArrayList<String>>>> positionList;
    private HashMap<String, HashMap<String, ArrayList<String>>> positionMap; //定位点
    private HashMap<String, ArrayList<String>> positionNameMap;  //存储省份的集合
    /**
     * Per store, the store name mapped to its ordered region names, starting with the "省份" header,
     * so the rate dialog can list regions in server order.
     */
    private ArrayList<HashMap<String, ArrayList<String>>> positionNameList;  //存储省份的总集合
    private HashMap<String, ArrayList<String>> provinceMap;  //省份与值的map集合
    /**
     * Two-element row for one region: first-weight fee, then extra-weight fee. The j == 0 pass
     * also builds the header row with the column titles.
     */
    private ArrayList<String> weightList;  //获取重量  首重，续重
    private ArrayList<String> provinceNameList;  //存储所有省份的集合
    /**
     * Current time, taken when createOrder decides whether the pre-sale notice is due.
     */
    private Date openDate;
    /**
     * Time stored under "saleDate": parsed back in createOrder, or the moment the pre-sale notice
     * was acknowledged.
     */
    private Date submissionDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settlement);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        // Stored user id, or null when none is saved; it is sent as user_id by getDataForWeb and
        // createOrder.
        userId = getSharedPreferences("data", MODE_PRIVATE).getString("userId", null);
        goodListStr = getIntent().getStringExtra("goodsList");
        // Only views are bound here. Settlement data loads in onResume, so returning from the
        // add-address or address-management screens refetches and shows the changes.
        findViews();
    }

    /**
     * 获取支付宝支付参数并调起支付
     */
    public void getAlipayInfo() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        new OkHttpUtils(okHttpClient);
        PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.getAlipayInfo);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                Toast.makeText(SettlementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        aliPay(obj.getString("url_params"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Refetching on every resume also resets kuaidiCode, addressId and payCode to the first
        // entries the server returns, so choices made before leaving the screen are replaced.
        isForeground = true;
        super.onResume();
        JAnalyticsInterface.onPageStart(getApplicationContext(), "结算中心");
        JpushRegisterUtils.registerMessageReceiver(this);
        // Restores the buy button's dark background and clickability each time the screen comes
        // back.
        goumai.setBackgroundColor(Color.parseColor("#1c1c1c"));
        goumai.setClickable(true);
        getDataForWeb();
    }

    @Override
    public void onPause() {
        // Ends the analytics page opened in onResume; the page names must match for the pair to be
        // recorded as one visit.
        isForeground = false;
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), "结算中心");
    }

    /**
     * 找到所有的控件
     */
    private void findViews() {
        // Each clickable view gets a MyOnClickListener, which dispatches on view id; the instance
        // keeps no state.
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new MyOnClickListener());
        iv_prompt = (ImageView) findViewById(R.id.iv_prompt);
        tv_prompt = (TextView) findViewById(R.id.tv_prompt);
        et_message = (EditText) findViewById(R.id.et_message);
        iv_adddizhi = (ImageView) findViewById(R.id.iv_adddizhi);
        iv_adddizhi.setOnClickListener(new MyOnClickListener());
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
        tv_yunmoney = (TextView) findViewById(R.id.tv_yunmoney);
        myRecyclerView = (RecyclerView) findViewById(R.id.myRecyclerView);
        mylistview = (MyListView) findViewById(R.id.mylistview);
        rl_choosekuaidi = (RelativeLayout) findViewById(R.id.rl_choosekuaidi);
        rl_choosekuaidi.setOnClickListener(new MyOnClickListener());
        tv_czzmoney = (TextView) findViewById(R.id.tv_czzmoney);  //账户金额
        rl_czzmoney = (RelativeLayout) findViewById(R.id.rl_czzmoney);  //获取代理权限的布局
        ll_czzmoney = (LinearLayout) findViewById(R.id.ll_czzmoney);
        rl_address = (RelativeLayout) findViewById(R.id.rl_address);
        rl_address.setOnClickListener(new MyOnClickListener());

        tv_kuaidi = (TextView) findViewById(R.id.tv_kuaidi);  //快递公司
        tv_dailimoney = (TextView) findViewById(R.id.tv_dailimoney);  //代理费
        goumai = (RelativeLayout) findViewById(R.id.goumai);
        goumai.setOnClickListener(new MyOnClickListener());

        tv_weight = (TextView) findViewById(R.id.tv_weight);
        iv_weight = (ImageView) findViewById(R.id.iv_weight);
        iv_yun = (ImageView) findViewById(R.id.iv_yun);
        ll_goodsWeightAndGuoWeight = (LinearLayout) findViewById(R.id.ll_goodsWeightAndGuoWeight);
        tv_goodsWeightAndGuoWeight = (TextView) findViewById(R.id.tv_goodsWeightAndGuoWeight);

        iv_weight.setOnClickListener(new MyOnClickListener());
        iv_yun.setOnClickListener(new MyOnClickListener());
        // The address strip scrolls horizontally; its adapter is attached later, when
        // getDataForWeb receives addresses.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        myRecyclerView.setLayoutManager(linearLayoutManager);

        // The shipping-rate table is fetched once, at creation, unlike the settlement data, which
        // reloads on every resume.
        getYunInfo();
    }

    /**
     * Dispatches clicks of the checkout screen's views by id; ids not listed are ignored.
     */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_back:  //返回键
                    // The back icon shows the same leave-checkout confirmation as the hardware
                    // back key in onKeyDown.
                    initFinishPopWindow();
                    break;
                case R.id.iv_adddizhi:  //添加地址的图片
                    Intent intent = new Intent();
                    intent.setClass(SettlementActivity.this, AddAddressActivity.class);
                    startActivity(intent);
                    break;
                case R.id.rl_choosekuaidi:  //点击选择快递的方式
                    initkuaidiPopupWindow();
                    break;
                case R.id.goumai:  //点击购买商品
                    // addressId is set by the settlement reply or by tapping an address, so an
                    // account with no addresses cannot reach payment.
                    if (addressId == null) {
                        Toast.makeText(SettlementActivity.this, "还没有选择地址！", Toast.LENGTH_SHORT).show();
                    } else {
                        initPayPopupWindow();
                    }
                    break;
                case R.id.rl_address:
                    Intent intent1 = new Intent();
                    intent1.setClass(SettlementActivity.this, AddressManagementActivity.class);
                    startActivity(intent1);
                    break;
                case R.id.iv_weight:
                    // Toggles the weight breakdown: each tap flips isFlag and shows or hides the
                    // layout to match.
                    if (isFlag) {
                        isFlag = false;
                        ll_goodsWeightAndGuoWeight.setVisibility(View.GONE);
                    } else {
                        isFlag = true;
                        ll_goodsWeightAndGuoWeight.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.iv_yun:
                    initYunPopWindow();
                    break;
            }
        }
    }

    /**
     * 选择快递公司的PopupWindow
     */
    public void initkuaidiPopupWindow() {
        // Builds a new popup every time it is opened, listing the kuaidi entries from the last
        // settlement reply.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.choosekuaidi_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View parent = getLayoutInflater().inflate(R.layout.activity_settlement, null);
        photoMenuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        photoMenuWindow.setBackgroundDrawable(dw);
        // Releasing a touch above the top of pop_layout, on the transparent part of the full-width
        // content, dismisses the popup. If pop_layout starts at 600px, release at y=300 closes it,
        // and release at y=700 does not. Returning true consumes every touch that reaches the
        // root.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // 弹出时背景变暗，消失时恢复
        backgroundAlpha(0.8f);
        // Dismissal from any path (item pick, cancel, outside tap) restores the full window alpha
        // set dim just above.
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        lv_kuaidi = (ListView) popupWindowView.findViewById(R.id.lv_kuaidi);
        kuaidiAdapter = new KuaidiAdapter(kuaidi, this);
        lv_kuaidi.setAdapter(kuaidiAdapter);
        lv_kuaidi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen code goes into kuaidiCode for createOrder, and the fee is re-quoted
                // at once with the current address and webprice.
                tv_kuaidi.setText("快递公司：" + kuaidi.get(position).get("name"));
                kuaidiCode = kuaidi.get(position).get("code");
                updateRate(kuaidi.get(position).get("code"), webprice);
                photoMenuWindow.dismiss();
            }
        });

        tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
    }

    /**
     * 支付方式
     */
    public void initPayPopupWindow() {
        // Rebuilt on every tap of the buy button, from the payModeList of the last settlement
        // reply.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.choosepay_pop, null);
        payPhotoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        payPhotoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        payPhotoMenuWindow.setContentView(popupWindowView);
        payPhotoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        payPhotoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        payPhotoMenuWindow.setFocusable(true);
        payPhotoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        View parent = getLayoutInflater().inflate(R.layout.activity_settlement, null);
        payPhotoMenuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        payPhotoMenuWindow.setBackgroundDrawable(dw);
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Same dismissal rule as the shipping popup: a touch released above pop_layout's
                // top closes the window.
                int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        payPhotoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });

        // 弹出时背景变暗，消失时恢复
        backgroundAlpha(0.8f);
        payPhotoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        ImageView iv_del = (ImageView) popupWindowView.findViewById(R.id.iv_del);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payPhotoMenuWindow.dismiss();
            }
        });
        MyListView lv_pay = (MyListView) popupWindowView.findViewById(R.id.lv_pay);
        // mAdapter must belong to the list now on screen, because mOnItemClickListener refreshes
        // mAdapter after each selection.
        mAdapter = new PayModeAdapter(payModeList, this);
        lv_pay.setAdapter(mAdapter);
        lv_pay.setOnItemClickListener(mOnItemClickListener);

        final TextView tv_goPay = (TextView) popupWindowView.findViewById(R.id.tv_goPay);
        tv_goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payCode == null) {
                    Toast.makeText(SettlementActivity.this, "请选择支付方式!", Toast.LENGTH_SHORT).show();
                } else {
                    // The button is greyed and disabled before createOrder starts, so a second tap
                    // cannot submit a second order. The popup closes either way.
                    tv_goPay.setBackgroundColor(Color.parseColor("#c7c7c7"));
                    tv_goPay.setClickable(false);
                    // Submits the current field values; the address was already required by the
                    // buy button before this popup opened.
                    createOrder(kuaidiCode, payCode);
                }
                payPhotoMenuWindow.dismiss();
            }
        });
    }

    /**
     * Dims the whole activity window: popups call it with 0.8 when shown and 1 when dismissed.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0 
        getWindow().setAttributes(lp);
    }

    /**
     * 显示结算界面信息
     */
    public void getDataForWeb() {
        // Connect and read timeouts are both 10 seconds, so a silent server reaches onError after
        // about that long.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        new OkHttpUtils(okHttpClient);
        // The 'checked' value is goodListStr with '=' turned into ':', the same conversion
        // createOrder uses.
        OkHttpUtils.post().url(NetworkConnectionsUtils.settlementData).addParams("checked", goodListStr.replace("=", ":")).addParams("user_id", userId).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(SettlementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        //店铺名称:store_name;店铺id:store_id;店铺总重量:store_weight;店铺商品总数量:store_num;   店铺支付价格:store_total_price; 运费:shipping_info
                        //goods:商品的数组
                        //商品名字:goods_name ;商品编号:goods_sn;商品单价:price;商品数量:num ;商品重量:spec_weight
                        //物流数组:ship_type   物流名字:ship_name   物流code:ship_code  清空集合
                        if (kulist != null) {
                            kulist.clear();
                        }
                        if (addresslist.size() > 0) {
                            addresslist.clear();
                        }
                        // Builds the breakdown label from two reply fields; goods_weight "1.2" and
                        // package_weight "0.3" give "(商品重量：1.2kg；包材重量：0.3kg )".
                        tv_goodsWeightAndGuoWeight.setText("(商品重量：" + obj.getString("goods_weight") + "kg；包材重量：" + obj.getString("package_weight") + "kg )");
                        JSONArray address = obj.getJSONArray("address");  //地址数组
                        JSONArray ship_type = obj.getJSONArray("ship_type");
                        JSONArray arrsupplier = obj.getJSONArray("store");  //供应商的数组
                        String weight = obj.getString("total_weight");
                        tv_weight.setText(weight + "kg");
                        tv_num.setText(obj.getString("total_num"));  //商品总数
                        tv_yunmoney.setText("¥ " + obj.getString("total_ship_fee"));  //运费
                        JSONObject objprice = obj.getJSONObject("total_goods_price");  //商品总价
                        String agent = objprice.getString("agent");
                        // Values read here and not stored still act as presence checks: a missing
                        // key throws JSONException and stops the whole parse at that point.
                        objprice.getString("gold");
                        String total_price = obj.getString("total_pay");
                        webprice = obj.getString("total_price");   //用来查询物流费的总价
                        weight_arr = obj.getString("weight_arr");
                        obj.getBoolean("is_agency");
                        // Both balance rows are hidden on every reply, whatever the server sends.
                        ll_czzmoney.setVisibility(View.GONE);
                        rl_czzmoney.setVisibility(View.GONE);
                        tv_dailimoney.setText(agent);
                        tv_payMoney.setText(total_price);
                        //解析供应商的数据
                        isPayEnough = false;
                        // Each store gets its own goodsList. Every goods map repeats the store
                        // name and shipping_info, so a row can show them without looking up its
                        // group.
                        for (int i = 0; i < arrsupplier.length(); i++) {
                            goodsList = new ArrayList<>();
                            JSONObject objarrsupplier = arrsupplier.getJSONObject(i);
                            String kuname = objarrsupplier.getString("store_name");
                            objarrsupplier.getString("store_id");
                            objarrsupplier.getString("store_weight");
                            objarrsupplier.getString("store_num");
                            objarrsupplier.getString("store_total_price");
                            String shipping_info = objarrsupplier.getString("shipping_info");
                            JSONArray kuarr = objarrsupplier.getJSONArray("goods");
                            //商品数据解析
                            for (int j = 0; j < kuarr.length(); j++) {
                                goodsmap = new HashMap<>();
                                JSONObject objgoods = kuarr.getJSONObject(j);
                                String goodimg = objgoods.getString("spec_img");
                                String goodname = objgoods.getString("goods_name");
                                String goodsn = objgoods.getString("goods_sn");
                                String erpPrdNo = objgoods.getString("erpPrdNo");
                                String num = objgoods.getString("num");
                                String goodmoney = objgoods.getString("price");
                                // Image paths are made absolute by prefixing
                                // NetworkConnectionsUtils.HEADER.
                                goodsmap.put("img", NetworkConnectionsUtils.HEADER + goodimg);
                                goodsmap.put("goodname", goodname);
                                goodsmap.put("goodsn", goodsn);
                                goodsmap.put("erpPrdNo", erpPrdNo);
                                // Quantity is stored pre-formatted for display; num "2" becomes "×
                                // 2".
                                goodsmap.put("goodsnum", "× " + num);
                                goodsmap.put("goodmoney", goodmoney);
                                goodsmap.put("kuname", kuname);
                                goodsmap.put("postage", shipping_info);
                                goodsmap.put("ishour",objgoods.getString("status"));
                                goodsmap.put("spec_weight", objgoods.getString("spec_weight"));
                                goodsmap.put("distribution_mark", objgoods.getString("distribution_mark"));
                                goodsmap.put("refundNum", "");
                                goodsList.add(goodsmap);
                            }
                            kulist.add(goodsList);
                        }
                        // A new adapter is built on each reply rather than notifying the old one,
                        // which matches the rebuilt kulist.
                        settltmentOrdersAdapter = new SettlementKuItemAdapter(kulist, SettlementActivity.this);
                        mylistview.setAdapter(settltmentOrdersAdapter);
                        //设置物流方式
                        if (ship_type.length() > 0) {
                            kuaidi = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < ship_type.length(); i++) {
                                kuaidiMap = new HashMap<>();
                                JSONObject objshiptype = ship_type.getJSONObject(i);
                                kuaidiMap.put("name", objshiptype.getString("ship_name"));
                                kuaidiMap.put("code", objshiptype.getString("ship_code"));
                                kuaidi.add(kuaidiMap);
                            }
                            kuaidiCode = ship_type.getJSONObject(0).getString("ship_code");
                            tv_kuaidi.setText("快递公司：" + ship_type.getJSONObject(0).getString("ship_name"));
                        }
                        //地址信息
                        if (address.length() > 0) {
                            for (int i = 0; i < address.length(); i++) {
                                JSONObject objaddress = address.getJSONObject(i);
                                addressmap = new HashMap<String, String>();
                                addressmap.put("name", objaddress.getString("consignee"));
                                addressmap.put("phone", objaddress.getString("mobile"));
                                String addressstr = objaddress.getString("country") + " " + objaddress.getString("province") + " " + objaddress.getString("city") + " " + objaddress.getString("district") + " " + objaddress.getString("address");
                                addressmap.put("address", addressstr);
                                addressmap.put("address_id", objaddress.getString("address_id"));
                                addresslist.add(addressmap);
                            }
                            addressId = address.getJSONObject(0).getString("address_id");
                        }
                        settlementAdapter = new SettlementAdapter(addresslist, SettlementActivity.this);
                        myRecyclerView.setAdapter(settlementAdapter);
                        // Tapping an address switches addressId and re-quotes shipping for the
                        // current company, because the fee depends on the destination.
                        settlementAdapter.setOnItemClickListener(new BasicSkinCareAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                addressId = addresslist.get(position).get("address_id");
                                updateRate(kuaidiCode, webprice);
                            }
                        });

                        //支付方式的请求数据
                        if (!obj.isNull("payment")) {
                            JSONArray paymentArr = obj.getJSONArray("payment");
                            if (paymentArr.length() > 0) {
                                payModeList = new ArrayList<>();
                                for (int i = 0; i < paymentArr.length(); i++) {
                                    settmentPayModeBean = new SettmentPayModeBean();
                                    JSONObject paymentObj = paymentArr.getJSONObject(i);
                                    settmentPayModeBean.setPay_code(paymentObj.getString("pay_code"));
                                    settmentPayModeBean.setPay_name(paymentObj.getString("pay_name"));
                                    settmentPayModeBean.setPay_desc(paymentObj.getString("pay_desc"));
                                    settmentPayModeBean.setPay_icon(paymentObj.getString("pay_icon"));
                                    if (i == 0) {
                                        settmentPayModeBean.setChecked(true);
                                    } else {
                                        settmentPayModeBean.setChecked(false);
                                    }
                                    payModeList.add(settmentPayModeBean);
                                }
                                payCode = payModeList.get(0).getPay_code();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 创建订单，提交订单
     */
    public void createOrder(String kuaidiCode, String payCode) {
        // The loading dialog opens first and is dismissed on every callback path: success, parse
        // failure, null body and network error.
        initProgressDialog();
        goodstr = goodListStr.replace("=", ":");
        // The buyer's note is trimmed; whitespace alone is sent as an empty remark.
        String remark = et_message.getText().toString().trim();
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        new OkHttpUtils(okHttpClient);
        // addressId is non-null here because the buy button refuses to open the payment popup
        // without it.
        PostFormBuilder builder = OkHttpUtils.post().url(NetworkConnectionsUtils.createOrder)
                .addParams("checked", goodstr)
                .addParams("address_id", addressId)
                .addParams("shipping_code", kuaidiCode)
                .addParams("user_id", userId)
                .addParams("pay_code", payCode);
        builder.addParams("remark", remark);
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                e.printStackTrace();
                loadbar.dismiss();
                Toast.makeText(SettlementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A 'result' key means the order was not created. 'is_dead' sends the user
                        // to VipContinuePay; otherwise result.msg holds the messages for the stock
                        // dialog.
                        if (!obj.isNull("result")) {
                            if (!obj.isNull("is_dead")) {
                                Intent intent = new Intent();
                                intent.setClass(SettlementActivity.this, VipContinuePay.class);
                                intent.putExtra("userId", userId);
                                startActivity(intent);
                            } else {
                                JSONObject objresult = obj.getJSONObject("result");
                                JSONArray spec_sn = objresult.getJSONArray("msg");
                                if (spec_sn.length() > 0) {
                                    ArrayList<String> text = new ArrayList<String>();
                                    for (int i = 0; i < spec_sn.length(); i++) {
                                        // Blank messages are dropped, yet the dialog still opens
                                        // whenever the array is non-empty, even if every entry was
                                        // blank.
                                        if (!"".equals(spec_sn.getString(i))) {
                                            text.add(spec_sn.getString(i));
                                        }
                                    }
                                    //在这里弹出一个弹出框，来告诉用户，那些商品库存不足。
                                    initPopWindow(text);
                                }
                            }
                        } else {
                            // An 'advanceMsg' key means the order includes pre-sale goods, and
                            // "saleDate" decides whether the notice is shown again before paying.
                            if (!obj.isNull("advanceMsg")) {
                                String advanceMsg = obj.getString("advanceMsg");
                                SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
                                openDate = new Date(System.currentTimeMillis());//获取当前时间
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//日期转字符串
                                String dstr = sharedata.getString("saleDate", null);
                                // With no stored time the notice always appears, even when
                                // advanceMsg is empty.
                                if (dstr == null) {
                                    initPreSalegoodsPopWindow(obj, advanceMsg);
                                } else {
                                    // The stored time is parsed with the same pattern that wrote
                                    // it; a ParseException falls to the generic catch, which shows
                                    // the server-error toast.
                                    submissionDate = sdf.parse(dstr);//字符串转日期
                                    //时间差距
                                    long diff = openDate.getTime() - submissionDate.getTime();
                                    //天
                                    long days = diff / (1000 * 60 * 60 * 24);
                                    //小时
                                    long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                    //分钟
                                    long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
                                    System.out.println("" + days + "天" + hours + "小时" + minutes + "分");
                                    // days counts whole days only. A gap of 703,200,000 ms gives 8
                                    // days, then 3 hours from the remaining 12,000,000 ms, then 20
                                    // minutes from 1,200,000. Eight or more days re-shows a
                                    // non-empty notice; seven or fewer go straight to pay.
                                    if (days > 7) {
                                        if (!"".equals(advanceMsg)) {
                                            initPreSalegoodsPopWindow(obj, advanceMsg);
                                        } else {
                                            pay(obj);
                                        }
                                    } else {
                                        pay(obj);
                                    }
                                }
                            } else {
                                // Orders with no advanceMsg key skip the notice entirely.
                                pay(obj);
                            }
                        }
                        // Reached after every branch, including the ones that only open another
                        // screen or dialog.
                        loadbar.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        loadbar.dismiss();
                        Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadbar.dismiss();
                    Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 具体的支付操作
     */
    public void pay(JSONObject obj) {
        // 'url_params' takes priority. The order id is saved first, so the SDK result can be
        // matched to it in mHandler.
        try {
            //有支付宝参数则调起支付宝，否则进入支付链接的WebView界面。
            if (!obj.isNull("url_params")) {
                alipayOrder = obj.getString("order");
                aliPay(obj.getString("url_params"));
            } else {
                // Without Alipay parameters, a non-empty redirectUrl opens PayWebViewActivity with
                // requestId as the order id and type "1". If neither key is present, nothing
                // happens.
                if (!obj.isNull("redirectUrl")) {
                    String htmlUrl = obj.getString("redirectUrl");
                    if (!"".equals(htmlUrl) && htmlUrl != null) {
                        String requestId = obj.getString("requestId");
                        Intent intent = new Intent();
                        intent.setClass(SettlementActivity.this, PayWebViewActivity.class);
                        intent.putExtra("url", htmlUrl);
                        intent.putExtra("orderId", requestId);
                        intent.putExtra("type", "1");
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(SettlementActivity.this, "获取支付链接失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (JSONException e) {
            // A JSONException here is only printed; the user sees no message.
            e.printStackTrace();
        }
    }

    /**
     * 更新物流费
     */
    public void updateRate(String kuaidiCode, String price) {
        // addressId may still be null when no address has been chosen, so it is sent as an empty
        // string instead.
        initProgressDialog();
        OkHttpUtils.post().url(NetworkConnectionsUtils.updateRate)
                .addParams("address_id", addressId == null ? "" : addressId)
                .addParams("shipping_code", kuaidiCode)
                .addParams("total_price", price)
                .addParams("weight", weight_arr)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(SettlementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        // The dialog is closed before parsing, so it is gone even if the reply
                        // turns out to be invalid.
                        loadbar.dismiss();
                        JSONObject obj = new JSONObject(response);
                        // The server returns both the new shipping fee and the new payable total,
                        // and both labels are replaced together.
                        String ship_fee = obj.getString("total_ship_fee");
                        String total_price = obj.getString("total_pay");
                        tv_yunmoney.setText("¥ " + ship_fee);
                        tv_payMoney.setText(total_price);
                    } catch (JSONException e) {
                        loadbar.dismiss();
                        e.printStackTrace();
                        Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadbar.dismiss();
                    Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 获取运费信息
     */
    public void getYunInfo() {
        // No parameters are sent; the reply lists the regional fee table for every store.
        OkHttpUtils.post().url(NetworkConnectionsUtils.getYunInfo).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(SettlementActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray shipFeeArr = obj.getJSONArray("shipFee");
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
                            for (int j = 0; j < feeArr.length(); j++) {
                                // The first region of each store also inserts the header row.
                                // Regions A (10, 5) and B (12, 6) give names ["省份", "A", "B"] and
                                // a map of 省份 to [首重(1kg), 续重(+1kg)], A to [10, 5] and B to [12,
                                // 6].
                                if (j == 0) {
                                    weightList = new ArrayList<>();
                                    provinceNameList.add("省份");
                                    weightList.add("首重(1kg)");
                                    weightList.add("续重(+1kg)");
                                    provinceMap.put("省份", weightList);
                                }
                                // A new list for each region keeps rows from sharing one list,
                                // which would leave every region showing the last one's fees.
                                weightList = new ArrayList<>();
                                JSONObject feeObj = feeArr.getJSONObject(j);
                                String region = feeObj.getString("region");
                                String priority = feeObj.getString("priority");  //首重
                                String extra = feeObj.getString("extra");  //续重
                                provinceNameList.add(region);
                                weightList.add(priority);
                                weightList.add(extra);
                                provinceMap.put(region, weightList);
                                // Both puts repeat on every region with the same key and map, so a
                                // store whose feeArr is empty keeps its name in positionName but
                                // gets empty maps.
                                positionMap.put(storeName, provinceMap);
                                positionNameMap.put(storeName, provinceNameList);
                            }
                            positionList.add(positionMap);
                            positionNameList.add(positionNameMap);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(SettlementActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 调用支付宝
     */
    public void aliPay(final String orderInfo) {
        // PayTask.pay blocks until the payment flow ends, so it runs on a new thread, and the
        // result string is posted back to mHandler under SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(SettlementActivity.this);
                alipay.getVersion();
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Shows the server's stock messages; its only button leaves checkout for the main screen.
     */
    public void initPopWindow(ArrayList<String> arr) {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.shappingcar_prompt_dialog, null);
        dialog.setContentView(view);
        MyListView mListView = (MyListView) view.findViewById(R.id.mListView);
        TextView tv_goshopcar = (TextView) view.findViewById(R.id.tv_goshopcar);
        tv_goshopcar.setText("返回到购物车");
        ShopcarPromptDialogAdapter shopcarPromptDialogAdapter = new ShopcarPromptDialogAdapter(arr, this);
        mListView.setAdapter(shopcarPromptDialogAdapter);

        tv_goshopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //下面是跳转到购物车
                if (MainActivity.mMainActivity != null) {
                    MainActivity.mMainActivity.finish();
                }
                Intent intent = new Intent();
                intent.setClass(SettlementActivity.this, MainActivity.class);
                intent.putExtra("tab", 2);
                startActivity(intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Lists every store's regional first-weight and extra-weight fees from the three structures
     * getYunInfo fills; an outside tap or the delete icon closes it.
     */
    public void initYunPopWindow() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.settlement_yunfei_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        ListView dialog_list = (ListView) view.findViewById(R.id.dialog_list);
        ImageView iv_delete = (ImageView) view.findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // The adapter receives positionList, positionName and positionNameList exactly as
        // getYunInfo last built them.
        SettlementPositionDialogAdapter positionDialogAdapter = new SettlementPositionDialogAdapter(positionList, positionName, positionNameList, this);
        dialog_list.setAdapter(positionDialogAdapter);
        dialog.show();
    }

    /**
     * Confirmation before leaving checkout, shared by the back icon and the back key; outside taps
     * do not close it.
     */
    public void initFinishPopWindow() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.settment_give_up_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_del_cancel = (TextView) view.findViewById(R.id.tv_del_cancel);
        TextView tv_del = (TextView) view.findViewById(R.id.tv_del);
        tv_del_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving dismisses the dialog first, then finishes the activity.
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    public void initPreSalegoodsPopWindow(final JSONObject obj, String advanceMsg) {
        // Neither back nor an outside tap closes this dialog, so tv_know is the only way on, and
        // it always continues to pay with the same order reply.
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.haveyugoods_dialog, null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(view);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(advanceMsg);
        RelativeLayout rl_choose = (RelativeLayout) view.findViewById(R.id.rl_choose);
        final CheckBox cb_select = (CheckBox) view.findViewById(R.id.cb_select);
        // The whole row toggles the checkbox, so a tap anywhere on it counts.
        rl_choose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cb_select.isChecked()) {
                    cb_select.setChecked(false);
                } else {
                    cb_select.setChecked(true);
                }
            }
        });

        TextView tv_know = (TextView) view.findViewById(R.id.tv_know);
        tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor sharedata = getSharedPreferences("data", MODE_PRIVATE).edit();
                DateFormat formatter;
                // When checked, the real current time is stored, so createOrder skips the notice
                // until more than seven whole days have passed.
                if (cb_select.isChecked()) {
                    formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                } else {
                    // 未勾选时存入固定的早期时间，下次仍会提示
                    formatter = new SimpleDateFormat("1970-01-01 00:00:00");
                }
                // Formatted with the chosen pattern; the unchecked pattern is all literal text, so
                // it yields the same fixed early timestamp every time.
                submissionDate = new Date(System.currentTimeMillis());//获取当前时间
                sharedata.putString("saleDate", formatter.format(submissionDate));
                // commit writes synchronously, so the stored time is in place before pay may leave
                // the activity.
                sharedata.commit();
                dialog.dismiss();
                pay(obj);
            }
        });
        dialog.show();
    }

    /**
     * 初始化加载框
     */
    public void initProgressDialog() {
        // Created on first use and reused afterwards; every caller must dismiss it on every path.
        if (loadbar == null) {
            loadbar = new Dialog(this, R.style.load_dialog);
            loadbar.setCanceledOnTouchOutside(false);
            View v = getLayoutInflater().inflate(R.layout.anim_load, null);
            loadbar.setContentView(v);
            loadbar.show();
        } else {
            loadbar.show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted so that leaving always goes through the confirmation dialog.
        // Other keys return false without calling super.onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            initFinishPopWindow();
            return true;
        }
        return false;
    }
}
