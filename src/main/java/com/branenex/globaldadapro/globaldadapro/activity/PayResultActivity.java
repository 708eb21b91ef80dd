/*
 * Shows the outcome of a payment above a three-column grid of recommended goods. The "type" extra
 * picks the header's image, text and order-button action, and the "order" extra holds the order
 * number for a later status query. onCreate wires the buttons and starts two independent requests.
 * getImgForWeb fills an optional promotion image inside the header, and getDataForWeb loads a
 * goods batch and installs a new adapter that carries the header view. For type "L",
 * searchAlipayResult asks the server again and replaces this screen with a new instance for the
 * returned status, and the back key is swallowed so the header buttons are the way out.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.adapter.PayResultGoodsListAdapter;
import com.branenex.globaldadapro.globaldadapro.adapter.RecommendedForYouAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.ScrollGridLayoutManager;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity {

    /**
     * Inflated from its own layout rather than being part of the content view, so it appears only
     * once getDataForWeb sets an adapter with it as header; an empty reply to the first goods
     * request leaves it off-screen.
     */
    private View headView;
    /**
     * Grid of three spans whose adapter is replaced on every successful goods load, so scroll
     * position and items reset each time.
     */
    private RecyclerView can_content_view;
    private ImageView iv_resultImg;
    private TextView tv_resultText;
    private TextView tv_goHome,tv_goOrder,tv_service;

    /**
     * Both come from the private "data" preferences; a null tel makes the service button do
     * nothing, and a null userId is sent to the server as an empty string.
     */
    private String tel, userId;
    private ImageView iv_activity;
    private ImageView iv_glImg;
    private ImageView iv_change_goods;
    private String gLImg, glhw;

    /**
     * Order number from the "order" extra; it is posted by searchAlipayResult and forwarded in
     * every relaunch so a repeated query still has it.
     */
    private    String alipayOrder;

    /**
     * Order matters here: layout and preferences first, then listeners, then the header views, and
     * only then the two requests whose callbacks write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payresult);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        SharedPreferences sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        tel = sharedata.getString("tel", null);       // 获取客服电话
        gLImg = sharedata.getString("gLImg", "");
        glhw = sharedata.getString("glhw", "");

         Intent intent = getIntent();
            // Final because the order-button listener captures it; a value other than S, F, L or Q
            // leaves the header as inflated and makes that button do nothing.
            final String type = intent.getStringExtra("type");
            alipayOrder = intent.getStringExtra("order");


        //客服
        tv_service = (TextView) findViewById(R.id.tv_service);
        // With CALL_PHONE already held the dialer opens at once with tel prefilled; otherwise
        // permission is requested and the same dial intent runs on grant, while denial only shows
        // a toast.
        tv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tel != null) {
                    if (PermissionsUtil.hasPermission(PayResultActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        // The dialer is started in its own task rather than on top of this
                        // screen's back stack.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                    } else {
                        PermissionsUtil.requestPermission(PayResultActivity.this, new PermissionListener() {
                            @Override
                            public void permissionGranted(@NonNull String[] permissions) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);

                            }

                            @Override
                            public void permissionDenied(@NonNull String[] permissions) {
                                Toast.makeText(PayResultActivity.this, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                            }
                        }, new String[]{Manifest.permission.CALL_PHONE});
                    }
                }
            }
        });

        can_content_view = (RecyclerView) findViewById(R.id.can_content_view);
        // Three spans per row; the header item comes from the adapter, not from this manager.
        mLinearLayoutManager = new ScrollGridLayoutManager(this, 3);

        can_content_view.setLayoutManager(mLinearLayoutManager);

        // Inflated with no parent, so it carries no layout params until the RecyclerView attaches
        // it as the adapter header.
        headView = View.inflate(this, R.layout.activity_payresult_headview, null);
        iv_resultImg = (ImageView) headView.findViewById(R.id.iv_resultImg);
        tv_resultText = (TextView) headView.findViewById(R.id.tv_resultText);
        tv_goHome = (TextView) headView.findViewById(R.id.tv_goHome);
        tv_goOrder = (TextView) headView.findViewById(R.id.tv_goOrder);
        iv_activity = (ImageView) headView.findViewById(R.id.iv_activity);
        iv_glImg = (ImageView) headView.findViewById(R.id.iv_glImg);

        // S gets the succeed image; F, L and Q share the pay_fail image and differ only in text
        // and in what the order button does below.
        if ("S".equals(type)) {
            iv_resultImg.setBackgroundResource(R.mipmap.succeed);
            tv_resultText.setText("恭喜您，支付成功");
            tv_goOrder.setText("查看订单");

        } else if ("F".equals(type)) {
            iv_resultImg.setBackgroundResource(R.mipmap.pay_fail);
            tv_resultText.setText("很遗憾，支付失败");
            tv_goOrder.setText("重新支付");

        }else if ("L".equals(type)) {
            iv_resultImg.setBackgroundResource(R.mipmap.pay_fail);
            tv_resultText.setText("无法查询支付结果");
            tv_goOrder.setText("查询支付");

        }else if ("Q".equals(type)) {
            iv_resultImg.setBackgroundResource(R.mipmap.pay_fail);
            tv_resultText.setText("支付已取消");
            tv_goOrder.setText("重新支付");

        }

        // The running MainActivity, reached through its static reference, is finished before a
        // fresh one is started on tab 0, and then removeALLActivity from BaseActivity is called.
        tv_goHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MainActivity.mMainActivity != null) {
                    MainActivity.mMainActivity.finish();
                }
                Intent intent = new Intent();
                intent.setClass(PayResultActivity.this, MainActivity.class);
                intent.putExtra("tab", 0);
                startActivity(intent);

                removeALLActivity();
            }
        });


        tv_goOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // S opens the order list with orderType "2" and closes this screen; F and Q just
                // close it, returning to whatever started it.
                if ("S".equals(type)) {
                    Intent intent = new Intent();
                    intent.setClass(PayResultActivity.this, NewOrderManagementActivity.class);
                    intent.putExtra("orderType", "2");
                    startActivity(intent);
                    finish();


                } else if ("F".equals(type)) {
                    finish();
                }else if ("L".equals(type)) {
                    // L re-queries the server; this screen stays only if the reply is "error",
                    // unrecognised, empty or fails.
                    searchAlipayResult();
                }else if ("Q".equals(type)) {
                    finish();
                }
            }
        });


        /**
         * 换一批
         */
        iv_change_goods = (ImageView) findViewById(R.id.iv_change_goods);
        // Requests a new random batch; each successful reply rebuilds the adapter with the new
        // goods under the same header.
        iv_change_goods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDataForWeb();
            }
        });


        // The two requests run concurrently with no ordering between their replies; the promotion
        // image lives inside headView, which already exists, so it can be filled before or after
        // the goods adapter is set.
        getImgForWeb();
        getDataForWeb();


    }

    private boolean isLoadingMore = false;

    /**
     * 查询支付结果
     */
    public void searchAlipayResult() {
        OkHttpClient okHttpClient;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpUtils okHttpUtils = new OkHttpUtils(okHttpClient);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(NetworkConnectionsUtils.searchAlipayResult);

        postFormBuilder.addParams("order",alipayOrder);

        RequestCall requestCall = postFormBuilder.build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayResultActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                // An empty reply, non-JSON text or a missing "result" key each end in the same
                // server-error toast; "error" shows a parameter toast and keeps this screen.
                if (response != null && !"".equals(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String result = jsonObject.getString("result");

                        if ("success".equals(result)) {

                            Intent intent = new Intent();
                            intent.setClass(PayResultActivity.this, PayResultActivity.class);
                            intent.putExtra("type", "S");
                            intent.putExtra("order", alipayOrder);
                            startActivity(intent);
                            finish();
                        }else if ("wait".equals(result)) {

                            Intent intent = new Intent();
                            intent.setClass(PayResultActivity.this, PayResultActivity.class);
                            intent.putExtra("type", "L");
                            intent.putExtra("order", alipayOrder);
                            startActivity(intent);
                            finish();
                        }else if ("fail".equals(result)) {

                            Intent intent = new Intent();
                            intent.setClass(PayResultActivity.this, PayResultActivity.class);
                            intent.putExtra("type", "F");
                            intent.putExtra("order", alipayOrder);
                            startActivity(intent);
                            finish();
                        }else if ("error".equals(result)) {
                            Toast.makeText(PayResultActivity.this, "参数异常！", Toast.LENGTH_SHORT).show();
                        }



                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Web获取图片
     */
    public void getImgForWeb() {
        OkHttpClient okHttpClient;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpUtils okHttpUtils = new OkHttpUtils(okHttpClient);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(NetworkConnectionsUtils.getPayImg);

        RequestCall requestCall = postFormBuilder.build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PayResultActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                if (response != null && !"".equals(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        final JSONObject middleCustom = jsonObject.getJSONObject("middleCustom");

                        final String title = middleCustom.getString("title");
                        final String url = middleCustom.getString("url");
                        String imageURL = middleCustom.getString("imageURL");
                        String HW = middleCustom.getString("HW");
                        final String isGradient = middleCustom.getString("isGradient");
                        final String rgb = middleCustom.getString("rgb");

                        if (imageURL != null) {
                            if (!"".equals(imageURL) && imageURL != null) {
                                /**
                                 * 有图展示
                                 */
                                iv_activity.setVisibility(View.VISIBLE);
                                // The server sends a relative path that is appended to
                                // NetworkConnectionsUtils.HEADER; the source image is kept in
                                // Glide's disk cache.
                                Glide.with(PayResultActivity.this).load(NetworkConnectionsUtils.HEADER + imageURL).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_activity);

                                DisplayMetrics metric = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metric);
                                int width = metric.widthPixels;     // 屏幕宽度（像素）
                                int height = metric.heightPixels;   // 屏幕高度（像素）
                                // Width is the screen width minus the 30 px left and right
                                // margins, and height applies the "HW" ratio to that width: on a
                                // 1080 px screen with HW "0.5" the image is 1020 by 510. A
                                // non-numeric HW throws after the image is already made visible
                                // and loading, and the outer catch then skips the click listener.
                                LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width - 60, (int) ((width - 60) * Double.valueOf(HW)));
                                linearParams.setMargins(30, 0, 30, 30);//4个参数按顺序分别是左上右下
                                iv_activity.setLayoutParams(linearParams);
                            } else {
                                iv_activity.setVisibility(View.GONE);
                            }

                        } else {
                            iv_activity.setVisibility(View.GONE);
                        }

                        /**
                         * 点击图片，进入配置好的web页面
                         */
                        iv_activity.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if ("".equals(url) || "null".equals(url) || null == url) {
                                        return;
                                    }else {
                                        // "1" and any other value, including a missing one, open
                                        // CurrencyWebViewActivity with the same extras.
                                        if ("1".equals(isGradient)) {
                                            Intent intent = new Intent();
                                            intent.setClass(PayResultActivity.this, CurrencyWebViewActivity.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("title", title);
                                            intent.putExtra("rgb", rgb);

                                            // The share block is optional, but when present all
                                            // four keys are required: share becomes shareUrl,
                                            // shareIcon becomes shareimageurl and shareSubhead
                                            // becomes sharedescribe, and a missing one lands in
                                            // the catch below, so nothing is launched.
                                            if (!middleCustom.isNull("share")) {
                                                JSONObject shareJsonObject = middleCustom.getJSONObject("share");
                                                intent.putExtra("shareUrl", shareJsonObject.getString("share"));
                                                intent.putExtra("shareTitle", shareJsonObject.getString("shareTitle"));
                                                intent.putExtra("shareimageurl", shareJsonObject.getString("shareIcon"));
                                                intent.putExtra("sharedescribe", shareJsonObject.getString("shareSubhead"));
                                            }
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent();
                                            intent.setClass(PayResultActivity.this, CurrencyWebViewActivity.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("title", title);
                                            intent.putExtra("rgb", rgb);

                                            if (!middleCustom.isNull("share")) {
                                                JSONObject shareJsonObject = middleCustom.getJSONObject("share");
                                                intent.putExtra("shareUrl", shareJsonObject.getString("share"));
                                                intent.putExtra("shareTitle", shareJsonObject.getString("shareTitle"));
                                                intent.putExtra("shareimageurl", shareJsonObject.getString("shareIcon"));
                                                intent.putExtra("sharedescribe", shareJsonObject.getString("shareSubhead"));
                                            }

                                            startActivity(intent);
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Null until the first goods reply or network error; after that it is replaced on each
     * successful load and always carries headView as its header.
     */
    private PayResultGoodsListAdapter payResultGoodsListAdapter;
    private HashMap<String, String> goodsmap;
    /**
     * Cleared and refilled in place on each load, then reassigned from the parser's return; the
     * item-click listener reads this field at tap time, so it sees whatever list was stored last.
     */
    private ArrayList<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();
    private int currtepage = 1; // 当前页
    private RecommendedForYouAdapter mAdapter;
    private ScrollGridLayoutManager mLinearLayoutManager;


    /**
     * Posts user_id and expects "titleImg", "titleHW" and an optional "randGoodsList"; the title
     * image is set in the header first, then the goods list decides which adapter is installed and
     * whether the change-batch button is shown.
     */
    public void getDataForWeb() {

        OkHttpClient okHttpClient;
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();
        OkHttpUtils okHttpUtils = new OkHttpUtils(okHttpClient);
        PostFormBuilder postFormBuilder = OkHttpUtils.post();
        postFormBuilder.url(NetworkConnectionsUtils.randGoods);

        if (userId == null) {
            postFormBuilder.addParams("user_id", "");
        } else {
            postFormBuilder.addParams("user_id", userId);
        }

        RequestCall requestCall = postFormBuilder.build();
        requestCall.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                // The result header lives in the goods adapter: keep the one shown, or show the
                // header alone when no goods have arrived yet.
                if (payResultGoodsListAdapter == null) {
                    payResultGoodsListAdapter = new PayResultGoodsListAdapter(goodsList, PayResultActivity.this);
                    payResultGoodsListAdapter.setHeaderView(headView);
                    can_content_view.setAdapter(payResultGoodsListAdapter);
                }
                Toast.makeText(PayResultActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(final String response) {
                if (response != null && !"".equals(response)) {
                    try {

                        final JSONObject jsonObject = new JSONObject(response);
                        String titleImg = jsonObject.getString("titleImg");
                        String titleHW = jsonObject.getString("titleHW");


                        // If the title image fails to load, the local logo is shown in its place.
                        Glide.with(PayResultActivity.this).load(NetworkConnectionsUtils.HEADER + titleImg).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_glImg);
                        DisplayMetrics metric = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metric);
                        int width = metric.widthPixels;     // 屏幕宽度（像素）
                        int height = metric.heightPixels;   // 屏幕高度（像素）

                        // The title image takes the full screen width, with its height scaled by
                        // the "titleHW" ratio. For example, 1080 px with "0.25" gives 270 px. A
                        // non-numeric value ends in the catch below before the goods list is
                        // built; the catch still shows the header if nothing is shown yet.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, (int) (width * Double.valueOf(titleHW)));
                        layoutParams.setMargins(0, 40, 0, 40);
                        iv_glImg.setLayoutParams(layoutParams);


                        // Three outcomes: a missing or null list and an empty array both install a
                        // header-only adapter and hide the change-batch button; a non-empty array
                        // is parsed and shown with the button visible.
                        if (!jsonObject.isNull("randGoodsList")) {
                            JSONArray randGoodsList = jsonObject.getJSONArray("randGoodsList");

                            // Clearing first makes a new batch replace the old one instead of
                            // appending, and an empty new batch leaves the header alone with no
                            // stale goods.
                            if (goodsList != null) {
                                goodsList.clear();
                            }
                            if (randGoodsList.length() > 0) {
                                /**
                                 * 有数据
                                 */
                                iv_change_goods.setVisibility(View.VISIBLE);
                                // The cleared list is handed to the parser together with the JSON
                                // array, and whatever list it returns becomes goodsList and backs
                                // the new adapter.
                                goodsList = MyJsonParsersUtils.getGoodsList(goodsList, goodsmap, randGoodsList, PayResultActivity.this);
                                payResultGoodsListAdapter = new PayResultGoodsListAdapter(goodsList, PayResultActivity.this);

                                payResultGoodsListAdapter.setHeaderView(headView);

                                can_content_view.setAdapter(payResultGoodsListAdapter);
                                payResultGoodsListAdapter.setOnItemClickListener(new PayResultGoodsListAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position) {
                                        /**
                                         * 查看商品详情
                                         */
                                        Intent intent = new Intent();
                                        intent.setClass(PayResultActivity.this, NewGoodsDetailsActivity.class);
                                        // Looks up the tapped item's "goodsnum" value in goodsList
                                        // and passes it to the details screen as the "goodsSn"
                                        // extra.
                                        intent.putExtra("goodsSn", goodsList.get(position).get("goodsnum"));
                                        startActivity(intent);
                                    }
                                });
                            } else {

                                payResultGoodsListAdapter = new PayResultGoodsListAdapter(goodsList, PayResultActivity.this);
                                payResultGoodsListAdapter.setHeaderView(headView);
                                can_content_view.setAdapter(payResultGoodsListAdapter);
                                iv_change_goods.setVisibility(View.GONE);
                            }

                        } else {
                            payResultGoodsListAdapter = new PayResultGoodsListAdapter(goodsList, PayResultActivity.this);
                            payResultGoodsListAdapter.setHeaderView(headView);
                            can_content_view.setAdapter(payResultGoodsListAdapter);
                            iv_change_goods.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (payResultGoodsListAdapter == null) {
                            payResultGoodsListAdapter = new PayResultGoodsListAdapter(goodsList, PayResultActivity.this);
                            payResultGoodsListAdapter.setHeaderView(headView);
                            can_content_view.setAdapter(payResultGoodsListAdapter);
                        }
                        Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // No adapter is set on this path, so if this is the first goods reply the
                    // header, and with it the payment result, stays off-screen.
                    Toast.makeText(PayResultActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 禁止Back键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true only for the back key, marking it handled so back never leaves this screen;
        // every other key returns false without calling the superclass method.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
