/*
 * Runs a membership renewal payment through the Alipay SDK in three steps. First, onCreate calls
 * getPayInfo, which shows the price and stores the order string in urlParams; the pay button
 * refuses to start until that string is set. Second, aliPay runs PayTask.pay on a worker thread
 * and posts the raw result to mHandler on the main thread. Third, the handler parses the result
 * with PayResult and either confirms with the server through searchPayResult or writes the failure
 * text. The pay button is disabled while a payment runs and enabled again when the result arrives.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.PayResult;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员续费：下单时会员已过期（is_dead）会打开这里。
 * 先向服务器查询续费的金额和支付宝参数（vipPayInfo），用户点支付后调起支付宝，
 * 支付宝返回成功时再向服务器确认（isvipPaySuccess）；结果显示在页面上。
 */
public class VipContinuePay extends BaseActivity {

    /**
     * The what code that tags payment results sent from the worker thread. handleMessage ignores
     * messages carrying any other code.
     */
    private static final int SDK_PAY_FLAG = 1;
    private ImageView iv_back;
    private TextView tv_payMoney;//续费金额
    private TextView tv_payResult;//支付结果
    private TextView tv_goPay;//去支付
    private String userId;
    /**
     * Null until getPayInfo succeeds. The pay button checks it before calling aliPay.
     */
    private String urlParams;//支付宝支付参数

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SDK_PAY_FLAG) {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                // Re-enabled for every result, so the user can try again after a cancel or a
                // failure.
                tv_goPay.setClickable(true);
                // 只有 9000 才去服务器确认，其余都是没有付款
                if (TextUtils.equals(resultStatus, "9000")) {
                    searchPayResult();
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    tv_payResult.setText("支付已取消，会员未续费");
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    tv_payResult.setText("支付结果确认中，会员暂未续费");
                } else {
                    tv_payResult.setText("支付失败，会员未续费");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_continue_pay);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        userId = getIntent().getStringExtra("userId");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
        tv_payResult = (TextView) findViewById(R.id.tv_payResult);
        tv_goPay = (TextView) findViewById(R.id.tv_goPay);
        tv_goPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Covers the case where the price request failed or has not returned yet.
                if (urlParams == null) {
                    Toast.makeText(VipContinuePay.this, "获取支付信息失败！", Toast.LENGTH_SHORT).show();
                } else {
                    // Disabled before the SDK starts, so a second tap cannot launch a parallel
                    // payment.
                    tv_goPay.setClickable(false);
                    aliPay(urlParams);
                }
            }
        });
        getPayInfo();
    }

    /**
     * 获取续费金额和支付参数
     */
    public void getPayInfo() {
        OkHttpUtils.post().url(NetworkConnectionsUtils.vipPayInfo)
                .addParams("user_id", userId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(VipContinuePay.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The price is set before url_params is read. If only url_params is
                        // missing, the price still appears, urlParams stays null, and the catch
                        // shows its toast.
                        tv_payMoney.setText("¥ " + obj.getString("pay_price"));
                        urlParams = obj.getString("url_params");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VipContinuePay.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VipContinuePay.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 调用支付宝
     */
    public void aliPay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(VipContinuePay.this);
                String result = alipay.pay(orderInfo, true);
                // The result string travels in msg.obj, so only the handler, on the main thread,
                // touches the UI.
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
     * 向服务器确认续费是否到账
     */
    public void searchPayResult() {
        OkHttpUtils.post().url(NetworkConnectionsUtils.isvipPaySuccess)
                .addParams("user_id", userId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(VipContinuePay.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Only the exact value "success" counts. Any other result shows the
                        // not-credited text, and a missing key goes to the catch.
                        if ("success".equals(obj.getString("result"))) {
                            tv_payResult.setText("续费成功");
                        } else {
                            tv_payResult.setText("支付未到账，会员未续费");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(VipContinuePay.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(VipContinuePay.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
