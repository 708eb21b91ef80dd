/*
 * Shows a web payment page and, when the user leaves it, asks the server how the payment ended.
 * onCreate loads the "url" extra into a WebView with JavaScript and DOM storage turned on. Both
 * the back arrow and the system Back key lead to searchPayResult. That method posts the "orderId"
 * extra to isPaysuccess and turns the reply into a one-letter type for PayResultActivity. The
 * screen closes only after a recognised result; errors leave it open, so pressing back again
 * repeats the query.
 */
package com.branenex.globaldadapro.globaldadapro.activity.webview;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.PayResultActivity;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * 网页支付：在 WebView 里打开结算时服务器给的支付链接（"url"）。
 * 离开支付页（返回键或左上角返回）时向服务器查询这笔支付（"orderId" = requestId）的结果，
 * 再打开支付结果页：success → S，wait → L，fail → F。
 */
public class PayWebViewActivity extends BaseActivity {

    private ImageView iv_back;
    private WebView webView;
    private String url;
    /**
     * Sent to the server as requestId, and passed on unchanged to PayResultActivity as the "order"
     * extra.
     */
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_webview);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        orderId = intent.getStringExtra("orderId");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the Back key, the arrow ignores the WebView's page history and queries
                // the result straight away.
                searchPayResult();
            }
        });
        webView = (WebView) findViewById(R.id.webView);
        // Both settings are applied before loadUrl, so the first page already loads with them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // 支付页内的跳转都留在这个 WebView 里
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    /**
     * 查询支付结果，并打开支付结果页
     */
    public void searchPayResult() {
        OkHttpUtils.post().url(NetworkConnectionsUtils.isPaysuccess)
                .addParams("requestId", orderId)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayWebViewActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                // An empty body goes straight to the server error toast without reaching the JSON
                // parser.
                if (response != null && !"".equals(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        String result = obj.getString("result");
                        String type = null;
                        if ("success".equals(result)) {
                            type = "S";
                        } else if ("wait".equals(result)) {
                            type = "L";
                        } else if ("fail".equals(result)) {
                            type = "F";
                        }
                        // A result that is none of the three known words, for example "pending",
                        // keeps the user on the page with a parameter error toast.
                        if (type == null) {
                            Toast.makeText(PayWebViewActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(PayWebViewActivity.this, PayResultActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("order", orderId);
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PayWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PayWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 先在支付页内后退，退到第一页后再离开并查询结果
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                searchPayResult();
            }
            // Returning true consumes every Back press, so the default Back handling never closes
            // this activity. Other keys fall through to super.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
