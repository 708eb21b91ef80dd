/*
 * Hosts one web page in a WebView and links it to native screens. onCreate reads the page URL,
 * title, share fields and an "r,g,b" header colour from the launching intent, styles the header
 * and status bar, then initWebview loads the page and registers JsInterface. Page scripts call
 * JsInterface to open login, search, goods detail, customer service, the dialer or another
 * instance of this activity, to add goods to the cart, to save an image or to raise the share
 * popup. onResume refreshes login_state, userId and, for a stored user, userMap from the server;
 * these fields gate and feed both the bridge and the share button. The share popup passes the
 * chosen platform to showShare, which sends the share fields from the intent through OnekeyShare.
 */
package com.branenex.globaldadapro.globaldadapro.activity.webview;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.NewGoodsDetailsActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.SearchResultActivity;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.PagerDesc;
import com.branenex.globaldadapro.globaldadapro.utils.ScreenUtil;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.YSFUserInfo;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import sharesdk.onekeyshare.OnekeyShare;
import sharesdk.onekeyshare.OnekeyShareTheme;

/**
 * Description:
 * <p>
 * 通用webView的显示
 */
@SuppressLint("SetJavaScriptEnabled")
public class CurrencyWebViewActivity extends BaseActivity {

    private WebView webView;
    /**
     * Intent extras are read once in onCreate. rgb is normalised there to "255,255,255" when it is
     * blank, null or "null". tel comes from the "data" preferences, not from the intent.
     */
    private String htmlurl, title, type, isService, rgb, tel;
    /**
     * The share popup and showShare use these fields. onCreate overwrites all of them, so the
     * initial values last only until then. shareimageurl always gets the
     * NetworkConnectionsUtils.HEADER prefix.
     */
    private String shareUrl, shareTitle = "", shareimageurl = "", sharedescribe = "";
    /**
     * Static so other code can ask whether a "xianshi" page is showing. Only onResume and onPause
     * of pages launched with type "xianshi" change it.
     */
    public static boolean isForeground = false;
    private ImageView iv_back, iv_share;
    private TextView tv_title, tv_cancel;
    private SharedPreferences sharedata;
    /**
     * Reloaded from the "data" preferences on every onResume. login_state must equal "true" before
     * sharing, the cart or customer service go ahead; otherwise LoginActivity opens.
     */
    private String userId, login_state;
    /**
     * Recreated on every initSharePopupWindow call, so the click handlers always dismiss the
     * instance that is currently shown.
     */
    private PopupWindow photoMenuWindow;
    private RelativeLayout rl_index;
    /**
     * Set by the page through getH5ViewPagerInfo and read on each ACTION_DOWN. While it is null,
     * the touch listener leaves parent interception alone.
     */
    private PagerDesc mPagerDesc;
    /**
     * The three parts of rgb after splitting on commas, used as red, green and blue in onCreate.
     */
    private String rgbarr[];
    /**
     * Created lazily by initProgressDialog and then reused. addShopCar dismisses it on every
     * outcome.
     */
    private Dialog loadbar;
    /**
     * Written only after a download succeeds, so the media scanner broadcast points at the stored
     * file.
     */
    private String savedImgPath;
    private File savedImgFile;
    /**
     * Filled by getUserInfo and read by JsInterface.onlineService. It stays null until the first
     * user-info reply arrives.
     */
    private HashMap userMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currencywebview);
        Intent intent = getIntent();
        htmlurl = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        shareUrl = intent.getStringExtra("shareUrl");
        shareTitle = intent.getStringExtra("shareTitle");
        // The extra is treated as a path under NetworkConnectionsUtils.HEADER, and the prefix is
        // added even when the extra is absent.
        shareimageurl = NetworkConnectionsUtils.HEADER + intent.getStringExtra("shareimageurl");
        sharedescribe = intent.getStringExtra("sharedescribe");
        type = intent.getStringExtra("type");
        isService = intent.getStringExtra("isService");
        rgb = intent.getStringExtra("rgb");
        // Customer-service number used by serviceTelephone. It is null when it was never stored in
        // the "data" preferences.
        tel = getSharedPreferences("data", Context.MODE_PRIVATE).getString("tel", null);   // 获取客服电话
        // The literal comparisons cope with a null rgb before the trailing null test is reached. A
        // blank, null or "null" colour falls back to white, which also selects the light header
        // style below.
        if ("".equals(rgb) || "null".equals(rgb) || rgb == null) {
            rgb = "255,255,255";
        }
        // Example: "255,80,0" splits into {"255","80","0"}. A non-white value that is not three
        // comma-separated integers makes the Integer.valueOf calls below throw, and onCreate
        // fails.
        rgbarr = rgb.split(",");
        //设置状态栏颜色
        if ("255,255,255".equals(rgb)) {
            // White bars pass false to StatusBarUtil.initWindow and coloured bars pass true.
            StatusBarUtil.initWindow(this, Color.argb(255, 255, 255, 255), false);
        } else {
            StatusBarUtil.initWindow(this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true);
        }
        rl_index = (RelativeLayout) findViewById(R.id.rl_index);
        // The header is hidden for service pages and for URLs containing middlePromotion. htmlurl
        // must be non-null here, because contains is called on it.
        if ("service".equals(isService) || htmlurl.contains("middlePromotion")) {
            rl_index.setVisibility(View.GONE);
        } else {
            rl_index.setVisibility(View.VISIBLE);
        }
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_share = (ImageView) findViewById(R.id.iv_share);
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login_state is read in onResume, which runs after onCreate and before any click,
                // so this check sees the state from the latest resume.
                if ("true".equals(login_state)) {
                    initSharePopupWindow();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(CurrencyWebViewActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        // The text "null" counts as a missing title, so a title forwarded as that string still
        // leaves the header empty.
        if (title != null && !"null".equals(title)) {
            tv_title.setText(title);
        } else {
            tv_title.setText("");
        }
        webView = (WebView) findViewById(R.id.webView);

        // A coloured header gets white text and the white back and share icons so they stay
        // readable on it. The message receiver is registered only on this path.
        if (!"255,255,255".equals(rgb)) {
            JpushRegisterUtils.registerMessageReceiver(this);
            rl_index.setBackgroundColor(Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])));
            tv_title.setTextColor(Color.argb(255, 255, 255, 255));
            iv_back.setImageResource(R.mipmap.back_write);
            iv_share.setImageResource(R.mipmap.share_write);
        } else {
            rl_index.setBackgroundColor(Color.parseColor("#ffffff"));
            tv_title.setTextColor(Color.parseColor("#666666"));
            iv_back.setImageResource(R.mipmap.back);
            iv_share.setImageResource(R.mipmap.share_icon);
        }
        // The share icon shows only when a usable shareUrl came with the intent. The copy and
        // share actions send this same link.
        if (!"".equals(shareUrl) && shareUrl != null && !"null".equals(shareUrl)) {
            iv_share.setVisibility(View.VISIBLE);
        } else {
            iv_share.setVisibility(View.GONE);
        }
        // initWebview runs last so that every view and field it touches is already assigned.
        initWebview();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing and isForeground apply only to pages launched with type "xianshi".
        // onPause closes the same page by the same title.
        if ("xianshi".equals(type)) {
            isForeground = true;
            JAnalyticsInterface.onPageStart(getApplicationContext(), title);
        }
        // Login state is read again on every resume, so returning from LoginActivity (opened by
        // the gates in this class) unlocks them without recreating this activity.
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Only a stored userId triggers a user-info request, and each resume replaces userMap with
        // the latest reply.
        if (userId != null && !"".equals(userId)) {
            getUserInfo();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if ("xianshi".equals(type)) {
            isForeground = false;
            JAnalyticsInterface.onPageEnd(getApplicationContext(), title);
        }
    }

    public void initWebview() {
        // 设置webview的相关属性
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String appCachePath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAllowFileAccess(true);
        webView.setHorizontalScrollBarEnabled(false);//是否显示滚动条
        webView.setVerticalScrollBarEnabled(false); //垂直不显示的
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
        // Loading starts here, and the touch listener, the JsInterface bridge (exposed to page
        // scripts as AndroidWebView) and both clients are attached in the same call. WebView calls
        // bridge methods on a thread other than the UI thread.
        webView.loadUrl(htmlurl);
        //滑动冲突的处理
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw Y is in screen coordinates, so the band reported by the page is converted to
                // pixels and shifted down before the comparison.
                float y = event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (null != mPagerDesc) {
                            //处理viewpager滑动冲突
                            int top = mPagerDesc.getTop();
                            int bottom = mPagerDesc.getBottom();
                            DisplayMetrics metric = getResources().getDisplayMetrics();
                            int statusBarHight = ScreenUtil.getStatusHeight(CurrencyWebViewActivity.this);
                            // Example: with density 3, getTop 100 and a 72 px status bar, top
                            // becomes 300 + 72 + 206 = 578 px. bottom is shifted the same way.
                            top = (int) (top * metric.density) + statusBarHight + 206;
                            bottom = (int) (bottom * metric.density) + statusBarHight + 206;
                            // A press inside the band stops ancestors from intercepting the
                            // gesture, so the page's pager gets the swipe. A press outside allows
                            // interception again. The choice is made only on ACTION_DOWN.
                            if (y > top && y < bottom) {
                                webView.requestDisallowInterceptTouchEvent(true);
                            } else {
                                webView.requestDisallowInterceptTouchEvent(false);
                            }
                        }
                        break;
                }
                // Returning false lets the WebView handle every event itself; this listener only
                // adjusts parent interception.
                return false;
            }
        });
        //设置js的接口供h5进行调用操作
        webView.addJavascriptInterface(new JsInterface(this), "AndroidWebView");
        //能触摸到界面元素
        webView.requestFocus();
        //添加webview的一些辅助交互效果
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Schemes other than http and https are consumed by returning true. The WebView
                // does not load them, and nothing else handles them here.
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    return true;
                }
                // For web links the default implementation returns false, so the WebView loads
                // them in place.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }
        });
    }

    /**
     * 下载图片并存储到相册目录
     */
    public void downLoadImg(String imgUrl, final String imgName) {
        // FileCallBack writes the response into DCIM/Camera under imgName. inProgress and onError
        // are empty, so the user sees nothing for progress or for a failed download.
        OkHttpUtils.get().url(imgUrl).tag(this).build().execute(new FileCallBack(Environment.getExternalStorageDirectory() + "/DCIM/Camera", imgName) {
            @Override
            public void inProgress(float progress, long total) {

            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(File response) {
                // The path is rebuilt from the same directory and name given to FileCallBack, so
                // it matches the file that was written.
                savedImgPath = Environment.getExternalStorageDirectory() + "/DCIM/Camera/" + imgName;
                savedImgFile = new File(savedImgPath);
                // The media scanner broadcast makes the saved image show up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savedImgFile)));
                Toast.makeText(CurrencyWebViewActivity.this, "保存图片成功！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    //点击弹出分享popupWindow
    public void initSharePopupWindow() {
        // A fresh view and window are built on each call, so the listeners below always bind to
        // the window being shown.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.chooseshare_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        // Gravity.BOTTOM with zero offsets places the popup at the bottom edge of the screen.
        View rootview = getLayoutInflater().inflate(R.layout.activity_settlement, null);
        photoMenuWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        photoMenuWindow.setBackgroundDrawable(dw);
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches above the top of pop_layout count as outside and dismiss the popup on
                // ACTION_UP. Returning true keeps every touch inside the popup view.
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
        // Dims the activity window while the popup is open. The dismiss listener below restores
        // full opacity however the popup closes: outside tap, a share row, copy or cancel.
        backgroundAlpha(0.8f);
        //添加pop窗口关闭事件
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
        LinearLayout ll_friendCircle = (LinearLayout) popupWindowView.findViewById(R.id.ll_friendCircle);
        LinearLayout ll_weixin = (LinearLayout) popupWindowView.findViewById(R.id.ll_weixin);
        LinearLayout ll_qq = (LinearLayout) popupWindowView.findViewById(R.id.ll_qq);
        LinearLayout ll_qqZone = (LinearLayout) popupWindowView.findViewById(R.id.ll_qqZone);
        LinearLayout ll_copy = (LinearLayout) popupWindowView.findViewById(R.id.ll_copy);
        tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
        // Each platform row passes its platform name with showContentEdit true, so the share edit
        // page is shown, and then closes the popup.
        ll_friendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(CurrencyWebViewActivity.this, WechatMoments.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(CurrencyWebViewActivity.this, Wechat.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(CurrencyWebViewActivity.this, QQ.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_qqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(CurrencyWebViewActivity.this, QZone.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies shareUrl, the same link the share platforms receive.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(shareUrl);
                Toast.makeText(CurrencyWebViewActivity.this, "复制成功！", Toast.LENGTH_LONG).show();
                photoMenuWindow.dismiss();
            }
        });

        //为“取消”按钮设置点击监听
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
    }

    /**
     * The alpha applies to the whole activity window: 0.8 dims it under the share popup and 1
     * restores it.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 快捷分享
     */
    public void showShare(final Context context, String platformToShare, boolean showContentEdit) {
        // Builds a one-off OnekeyShare from the share fields read in onCreate. setSilent gets the
        // inverse of showContentEdit, so true shows the edit page. A null platformToShare leaves
        // the platform unset.
        OnekeyShare oks = new OnekeyShare();
        //是否显示分享编辑页
        oks.setSilent(!showContentEdit);
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        final String TAG = "OnlineResultActivity";
        // The callback only reports the outcome with a log line and a toast; it changes no state
        // of this activity.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
                String plname = platform.getName();
                Log.d(TAG, "onComplete ----> " + " 分享成功");
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                boolean isclientvalid = platform.isClientValid();
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                Log.d(TAG, "onError ----> " + " 分享失败" + throwable.getStackTrace().toString());
                Log.d(TAG, "onError ----> " + " 分享失败" + throwable.getMessage());
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                String ss = throwable.getMessage();
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int action) {
                Log.d(TAG, "onCancel ----> " + " 分享取消");
                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
            }
        });
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle(shareTitle);
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl(shareUrl);
        // text是分享文本，所有平台都需要这个字段
        oks.setText(sharedescribe);
        // shareimageurl already carries the HEADER prefix added in onCreate.
        oks.setImageUrl(shareimageurl);
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl(shareUrl);
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("示例商城");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl(shareUrl);
        // venueName是分享社区名称，仅在Foursquare使用
        oks.setVenueName("示例商城");
        // 启动分享GUI
        oks.show(context);
    }

    /**
     * 将商品清单数据提交给服务器
     */
    public void addShopCar(String liststr) {
        // The loading dialog appears before the request, and every branch of both callbacks
        // dismisses it.
        initProgressDialog();
        HashMap<String, String> paramsMap = new HashMap<>();
        // The list string from the page is sent unchanged as the single val parameter.
        paramsMap.put("val", liststr);
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.addShopCar, paramsMap, CurrencyWebViewActivity.this, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                loadbar.dismiss();
                Toast.makeText(CurrencyWebViewActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // The reply must hold a boolean result and a string message. Because
                        // message is read before result is tested, a reply without message goes to
                        // the JSONException branch even when result is true.
                        boolean add = obj.getBoolean("result");
                        String msg = obj.getString("message");
                        if (add) {
                            loadbar.dismiss();
                            Toast.makeText(CurrencyWebViewActivity.this, "加入购物车成功！", Toast.LENGTH_SHORT).show();
                        } else {
                            loadbar.dismiss();
                            Toast.makeText(CurrencyWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        loadbar.dismiss();
                        e.printStackTrace();
                        Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    loadbar.dismiss();
                    Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * 加载加载动画
     */
    public void initProgressDialog() {
        // The dialog is built once and reused, so later calls only show it again.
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

    /**
     * 获取本地软件版本号
     */
    private String getVersionName() {
        // Returns this package's versionName. If the lookup throws NameNotFoundException, it
        // returns the empty string; onlineService shows the value in its source row.
        String myVersion = "";
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return myVersion;
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Requests the stored user's profile with no parameters. The reply fills userMap, which
        // onlineService turns into customer-service rows.
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.serviceGetUserInfo, null, CurrencyWebViewActivity.this, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(CurrencyWebViewActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // A null or missing userInfo means the request was refused, and the
                        // reply's msg is shown instead.
                        if (!obj.isNull("userInfo")) {
                            // userMap is assigned before it is filled. If any key below is
                            // missing, getString throws and the field keeps only the entries read
                            // up to that point.
                            userMap = new HashMap();
                            JSONObject userInfoObj = obj.getJSONObject("userInfo");
                            userMap.put("realName", userInfoObj.getString("user_real_name"));
                            userMap.put("nickName", userInfoObj.getString("user_name"));
                            userMap.put("userPhone", userInfoObj.getString("mobile_phone"));
                            userMap.put("userEmail", userInfoObj.getString("email"));
                            // head_img is stored as a full URL by adding the
                            // NetworkConnectionsUtils.HEADER prefix.
                            userMap.put("head_img", NetworkConnectionsUtils.HEADER + userInfoObj.getString("head_img"));
                            userMap.put("sex", userInfoObj.getString("sex"));
                            userMap.put("is_agency", userInfoObj.getString("is_agency"));
                            userMap.put("deadline_date", userInfoObj.getString("deadline_date"));
                        } else {
                            String msg = obj.getString("msg");
                            Toast.makeText(CurrencyWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    //内部类实现的接口js回调
    private class JsInterface {
        private Context mContext;

        public JsInterface(Context context) {
            this.mContext = context;
        }

        //回到登录页
        @JavascriptInterface
        public void goLogin() {
            Intent intent = new Intent();
            intent.setClass(CurrencyWebViewActivity.this, LoginActivity.class);
            startActivity(intent);
        }

        //viewpager处理滑动冲突
        @JavascriptInterface
        public void getH5ViewPagerInfo(int x, int y, int width, int height) {
            // PagerDesc gets the values in the order y, x, x + width, y + height, and the touch
            // listener reads getTop and getBottom from it. Example: x 0, y 100, width 360, height
            // 200 gives PagerDesc(100, 0, 360, 300).
            mPagerDesc = new PagerDesc(y, x, x + width, y + height);
        }

        //商品分类点击入口
        @JavascriptInterface
        public void goClassification(String catName, String catId) {
            // An empty name or id shows an error instead of searching. Otherwise the id is marked
            // with ",c": catId "12" becomes "12,c", and type "nosou" goes along.
            if ("".equals(catName) || "".equals(catId)) {
                Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(CurrencyWebViewActivity.this, SearchResultActivity.class);
                intent.putExtra("text", catName);
                intent.putExtra("textId", catId + ",c");
                intent.putExtra("type", "nosou");
                startActivity(intent);
            }
        }

        //商品品牌点击入口
        @JavascriptInterface
        public void goBrand(String brandName, String brandId) {
            // Same flow as goClassification, but the id is marked with ",b": brandId "7" becomes
            // "7,b".
            if ("".equals(brandName) || "".equals(brandId)) {
                Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(CurrencyWebViewActivity.this, SearchResultActivity.class);
                intent.putExtra("text", brandName);
                intent.putExtra("textId", brandId + ",b");
                intent.putExtra("type", "nosou");
                startActivity(intent);
            }
        }

        //退出当前页
        @JavascriptInterface
        public void activityFinish() {
            // Closes this page, so the activity below it in the stack shows again.
            finish();
        }

        //将商品清单数据提交给服务器
        @JavascriptInterface
        public void addShoppingCar(String liststr) {
            // Logged-out users go to LoginActivity. An empty list shows an error and sends
            // nothing.
            if ("true".equals(login_state)) {
                if ("".equals(liststr)) {
                    Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                } else {
                    addShopCar(liststr);
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(CurrencyWebViewActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        //点击分享图标
        @JavascriptInterface
        public void shareForWeb() {
            if ("true".equals(login_state)) {
                // The popup is built on the UI thread because bridge calls arrive on another
                // thread and views must be created and shown from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initSharePopupWindow();
                    }
                });
            } else {
                Intent intent = new Intent();
                intent.setClass(CurrencyWebViewActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        }

        //联系客服
        @JavascriptInterface
        public void onlineService() {
            // For a logged-in user this sets a Unicorn user record and opens the service screen.
            // The record holds userId and a JSON array string built from userMap and the app
            // version. Others go to LoginActivity.
            if ("true".equals(login_state)) {
                YSFUserInfo userInfo = new YSFUserInfo();
                userInfo.userId = userId;
                String versionName = getVersionName();
                // before user_info has answered (or when it failed) the card goes without the user's details
                HashMap userMap = CurrencyWebViewActivity.this.userMap != null ? CurrencyWebViewActivity.this.userMap : new HashMap();
                // info is a JSON array kept as text. Each present value adds one object ending in
                // a comma, and the source row added last closes the array, so the text stays well
                // formed even when no other row is added.
                String info = "[";
                if (userMap.get("realName") != null) {
                    // The real-name row joins the user id with a hyphen: realName "A" with userId
                    // "42" gives "A-42".
                    info += "{\"key\":\"real_name\",\"value\":\"" + userMap.get("realName") + "-" + userId + "\"},";
                }
                if (userMap.get("userPhone") != null) {
                    info += "{\"key\":\"mobile_phone\",\"value\":\"" + userMap.get("userPhone") + "\"},";
                }
                if (userMap.get("userEmail") != null) {
                    info += "{\"key\":\"email\",\"value\":\"" + userMap.get("userEmail") + "\"},";
                }
                if (userMap.get("head_img") != null) {
                    info += "{\"key\":\"avatar\",\"value\":\"" + userMap.get("head_img") + "\"},";
                }
                // sex codes 1, 2 and 0 each add a labelled row. Any other value, or a missing one,
                // adds no row.
                if ("1".equals(userMap.get("sex"))) {
                    info += "{\"index\":1, \"key\":\"sex\", \"label\":\"" + "性别" + "\", \"value\":\"" + "男" + "\"},";
                } else if ("2".equals(userMap.get("sex"))) {
                    info += "{\"index\":1, \"key\":\"sex\", \"label\":\"" + "性别" + "\", \"value\":\"" + "女" + "\"},";
                } else if ("0".equals(userMap.get("sex"))) {
                    info += "{\"index\":1, \"key\":\"sex\", \"label\":\"" + "性别" + "\", \"value\":\"" + "保密" + "\"},";
                }
                if (userMap.get("nickName") != null) {
                    info += "{\"index\":2, \"key\":\"nickname\", \"label\":\"" + "昵称" + "\", \"value\":\"" + userMap.get("nickName") + "\"},";
                }
                // Only is_agency values 1 and 2 add a row.
                if ("1".equals(userMap.get("is_agency"))) {
                    info += "{\"index\":3, \"key\":\"proxystate\", \"label\":\"" + "代理状态" + "\", \"value\":\"" + "黑卡买手/认证代理" + "\"},";
                } else if ("2".equals(userMap.get("is_agency"))) {
                    info += "{\"index\":3, \"key\":\"proxystate\", \"label\":\"" + "代理状态" + "\", \"value\":\"" + "金卡买手/降级代理" + "\"},";
                }
                if (userMap.get("deadline_date") != null) {
                    info += "{\"index\":4, \"key\":\"deadlinedate\", \"label\":\"" + "会员到期" + "\", \"value\":\"" + userMap.get("deadline_date") + "\"},";
                }
                // getUserInfo does not store userCurPrice, goodsSn, originalRmb, agentRmb, goldRmb
                // or orderId, so for a map it builds these six rows are never added.
                if (userMap.get("userCurPrice") != null) {
                    info += "{\"index\":5, \"key\":\"userCurPrice\", \"label\":\"" + "已购金额" + "\", \"value\":\"" + userMap.get("userCurPrice") + "\"},";
                }
                if (userMap.get("goodsSn") != null) {
                    info += "{\"index\":7, \"key\":\"goods_sn\", \"label\":\"" + "商品编号" + "\", \"value\":\"" + userMap.get("goodsSn") + "\"},";
                }
                if (userMap.get("originalRmb") != null) {
                    info += "{\"index\":8, \"key\":\"originalRmb\", \"label\":\"" + "商品原价" + "\", \"value\":\"" + userMap.get("originalRmb") + "\"},";
                }
                if (userMap.get("agentRmb") != null) {
                    info += "{\"index\":9, \"key\":\"agentRmb\", \"label\":\"" + "黑卡价" + "\", \"value\":\"" + userMap.get("agentRmb") + "\"},";
                }
                if (userMap.get("goldRmb") != null) {
                    info += "{\"index\":10, \"key\":\"goldRmb\", \"label\":\"" + "金卡价" + "\", \"value\":\"" + userMap.get("goldRmb") + "\"},";
                }
                if (userMap.get("orderId") != null) {
                    info += "{\"index\":11, \"key\":\"orderId\", \"label\":\"" + "订单号" + "\", \"value\":\"" + userMap.get("orderId") + "\"},";
                }
                // The version row always comes last and reads "Android " plus getVersionName().
                // Each labelled row carries its own index, so index 6 can follow index 11 in the
                // text.
                info += "{\"index\":6, \"key\":\"source\", \"label\":\"" + "当前版本" + "\", \"value\":\"" + "Android " + versionName + "\"}]";
                userInfo.data = info;
                // setUserInfo runs before openServiceActivity so the details are in place when the
                // service screen opens.
                Unicorn.setUserInfo(userInfo);
                String title = "在线客服";
                ConsultSource source = new ConsultSource("", "客服中心", "");
                Unicorn.openServiceActivity(CurrencyWebViewActivity.this, title, source);
            } else {
                Intent intent = new Intent();
                intent.setClass(CurrencyWebViewActivity.this, LoginActivity.class);
                startActivity(intent);
            }

        }

        //拨打电话
        @JavascriptInterface
        public void serviceTelephone() {
            // ACTION_DIAL opens the dialer with tel filled in. When CALL_PHONE is not yet granted,
            // it is requested first; the dialer opens only after approval, and denial shows a
            // toast.
            if (PermissionsUtil.hasPermission(CurrencyWebViewActivity.this, new String[]{Manifest.permission.CALL_PHONE})) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                PermissionsUtil.requestPermission(CurrencyWebViewActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        Toast.makeText(CurrencyWebViewActivity.this, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                    }
                }, new String[]{Manifest.permission.CALL_PHONE});
            }

        }


        /**
         * 跳转到商品详情页
         */
        @JavascriptInterface
        public void showInfoFromJsStr(String goodsSn) {
            // An empty goods serial shows an error. Otherwise NewGoodsDetailsActivity opens with
            // goodsSn as its only extra.
            if ("".equals(goodsSn)) {
                Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(mContext, NewGoodsDetailsActivity.class);
                intent.putExtra("goodsSn", goodsSn);
                startActivity(intent);

            }
        }

        /**
         * 下载图片
         */
        @JavascriptInterface
        public void downLoadImgFromJsUrl(final String imgPath) {
            // Both storage and phone-state permissions are checked. If either is missing, both are
            // requested and the download starts only after approval.
            if (PermissionsUtil.hasPermission(CurrencyWebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE})) {
                // imgPath is relative to NetworkConnectionsUtils.HEADER. The file name is the
                // local time in the pattern yyyyMMdd_hhmmss plus ".jpg", where hh is the 12-hour
                // field, so 14:05:09 gives the time part 020509.
                downLoadImg(NetworkConnectionsUtils.HEADER + imgPath, DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
            } else {
                PermissionsUtil.requestPermission(CurrencyWebViewActivity.this, new PermissionListener() {
                    @Override
                    public void permissionGranted(@NonNull String[] permission) {
                        downLoadImg(NetworkConnectionsUtils.HEADER + imgPath, DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg");
                    }

                    @Override
                    public void permissionDenied(@NonNull String[] permission) {
                        Toast.makeText(CurrencyWebViewActivity.this, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                    }
                }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE});
            }

        }

        /**
         * webview页面交互的实现函数
         */
        @JavascriptInterface
        public void showWebView(String url, String title, String isGradient, String rgb) {
            // An empty or null url shows an error and opens nothing.
            if ("".equals(url) || url == null) {
                Toast.makeText(CurrencyWebViewActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
            } else if (!"".equals(url)) {
                // Both branches build the same intent, so isGradient does not change what opens.
                // rgb goes to the new page, where a blank value becomes the white header.
                if ("1".equals(isGradient)) {
                    //渐变
                    Intent intent = new Intent();
                    intent.setClass(CurrencyWebViewActivity.this, CurrencyWebViewActivity.class);
                    // Site URLs get the user id appended with "&", which expects an existing query
                    // string: HEADER + "page?id=5" with userId "42" becomes HEADER +
                    // "page?id=5&user_id=42". A null userId appends the text "null".
                    if (url.startsWith(NetworkConnectionsUtils.HEADER) || url.startsWith("http://www.shop.example/") || url.startsWith("https://www.shop.example/")) {
                        intent.putExtra("url", url + "&user_id=" + userId);
                    } else {
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("rgb", rgb);
                    // Only shareUrl and shareTitle carry over from this page. The new page gets no
                    // image path, description, type or isService, so its header shows unless its
                    // URL contains middlePromotion.
                    intent.putExtra("shareUrl", shareUrl);
                    intent.putExtra("shareTitle", shareTitle);
                    startActivity(intent);
                } else {
                    //不渐变
                    Intent intent = new Intent();
                    intent.setClass(CurrencyWebViewActivity.this, CurrencyWebViewActivity.class);
                    if (url.startsWith(NetworkConnectionsUtils.HEADER) || url.startsWith("http://www.shop.example/") || url.startsWith("https://www.shop.example/")) {
                        intent.putExtra("url", url + "&user_id=" + userId);
                    } else {
                        intent.putExtra("url", url);
                    }
                    intent.putExtra("title", title);
                    intent.putExtra("rgb", rgb);
                    intent.putExtra("shareUrl", shareUrl);
                    intent.putExtra("shareTitle", shareTitle);
                    startActivity(intent);
                }
            }
        }
    }


}
