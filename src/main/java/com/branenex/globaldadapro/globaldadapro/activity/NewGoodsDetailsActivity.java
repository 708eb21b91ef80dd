/*
 * Shows one product's detail page, filled from a single goods-detail POST: a looping image banner
 * with dots, prices, a flash-sale countdown, service labels, brand, favourite state, a cart badge
 * and a tabbed pager of detail fragments. onCreate reads the stored login data and the product sn
 * and wires the views; onResume re-reads login state and calls getDataForWeb, whose response
 * handler clears and rebuilds each section, rebinds the add-to-cart and buy buttons through
 * isHaveKu, and rebuilds the tab pager. While the page lives, one Timer advances the banner every
 * five seconds and a second Timer counts the sale down each second, reloading the page when the
 * count reaches zero. The favourite, cart and buy actions each post their own request and update
 * the views in place, and the static share fields written by the last load feed the share sheet.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.MyListviewGoodsTipsAdapter;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.EvaluateFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.GoodsImgsFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.GoodsRecommendationFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.ImgDetailsFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.goodsdetail.ServiceCommitmentFragment;
import com.branenex.globaldadapro.globaldadapro.utils.FixedSpeedScroller;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.ZFlowLayout;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.meiqia.meiqiasdk.util.MQUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sharesdk.onekeyshare.OnekeyShare;
import sharesdk.onekeyshare.OnekeyShareTheme;

/*
 * Description: 新的商品详情
 */
public class NewGoodsDetailsActivity extends BaseActivity {

    /**
     * Image banner pager. It has no adapter until the first detail response arrives; after that
     * the Timer-driven mHandler advances it and onPageChangeListener keeps the dots in step.
     */
    private ViewPager viewpager;
    /**
     * Holds one dot ImageView per gallery image. Every load empties it and initRadioButton refills
     * it; the dot in the disabled state marks the image on screen.
     */
    private RadioGroup group;
    /**
     * Lower pager that hosts the detail fragments. setupViewPager gives it a new adapter on every
     * load, and tabLayout follows whatever adapter it currently has.
     */
    private ViewPager mViewPager;
    private TabLayout tabLayout; // tablayout
    private FrameLayout fl_banner;
    private TextView textView;
    private CoordinatorLayout scrollView;
    private RelativeLayout rl_index;
    private RelativeLayout rl_index_top;
    /**
     * Flow container for the service labels; emptied at the start of each response and refilled by
     * initLabel from mLabelsList.
     */
    private ZFlowLayout zflayout;
    private ImageView iv_back_top;
    private ImageView iv_share_top;
    private ImageView iv_kuajing;
    private TextView tv_goodsname;
    private ImageView iv_flag;
    private TextView tv_message;
    private TextView tv_kuNum;
    private TextView tv_zhizleft;
    private TextView tv_zhizright;
    private TextView tv_yuanmoney;
    private TextView tv_zhekou;

    private TextView dollar_sign;
    private TextView tv_myuanmoney;
    private TextView tv_tips;
    private ImageView iv_brandImg;
    private TextView tv_brandName;
    private TextView tv_num;
    private RelativeLayout rl_brand;
    private TextView tv_activitytype;
    private TextView tv_activityday;
    private ImageView iv_activity;
    private RelativeLayout rl_activity;
    private RelativeLayout rl_goodsTips;
    private FrameLayout fl_activity;
    private RelativeLayout rl_shou;
    private ImageView iv_shou;
    private RelativeLayout rl_service;
    private FrameLayout rl_gou;
    /**
     * Cart count badge. Being public and static, it points at the view of the most recently
     * created page; the load sets it from the server count and addShopCar raises it locally after
     * a successful add.
     */
    public static TextView tv_carNum;
    private RelativeLayout rl_addgou;
    private RelativeLayout goumai;
    private ImageView iv_yushou;
    private TextView tv_jinzhang;
    private ImageView iv_discount;
    private FrameLayout fl_discount;
    private TextView tv_discount;
    /**
     * Share sheet popup; a new PopupWindow is built on every tap of the share button.
     */
    private PopupWindow photoMenuWindow;
    /**
     * Popup listing each service label with its description; rebuilt on every tap of rl_goodsTips.
     */
    private PopupWindow tipsPhotoMenuWindow;
    private TextView tv_cancel;
    /**
     * The four share fields are static and are overwritten by each detail load that carries
     * shareInfo, so the static showShare always uses the values of the last product loaded by any
     * instance.
     */
    private static String shareUrl = ""; // 分享商品的商品url
    private static String shareTitle = ""; // 分享的标题
    private static String shareimageurl = ""; // 分享的图片地址
    private static String sharedescribe = ""; // 分享的描述

    /**
     * Gallery URLs with NetworkConnectionsUtils.HEADER prepended, in server order. The banner
     * adapter and the dots map pager positions onto it with a modulo.
     */
    private ArrayList<String> imageIds;
    /**
     * specSn, status and store_id come from the last response and go into the one-item buy-now map
     * built in click().
     */
    private String specSn;
    private String status;
    private String store_id;
    private String cid;  // 商品类别id
    /**
     * Filled from market_price, not from the displayed agent price, and sent as the item price of
     * the buy-now request.
     */
    private String promotePrice; //商品金额
    private String brandName; // 品牌名称
    private String brandId; // 品牌id
    /**
     * Server cart count as text; "0" hides the badge, otherwise its numeric value picks one of
     * three badge sizes.
     */
    private String cartnum; // 购物车商品数量
    /**
     * The three stock marks and the discount icon are image paths read from SharedPreferences in
     * onCreate; each load picks one of the stock marks for iv_yushou.
     */
    private String cash_mark; // 现货图标
    private String advance_mark; // 预售图标
    private String outStock; // 缺货图标
    private String discountIcon; // 折扣图片
    /**
     * Set by each load and placed into a tel: URI when rl_service is tapped.
     */
    private String serviceTelephone; // 客服电话

    /**
     * Preferences file "data", read in onCreate and again in onResume so a login completed
     * elsewhere is picked up.
     */
    private SharedPreferences sharedata = null;
    private String userId;
    /**
     * Only the exact text "true" counts as logged in; share, favourite, cart and buy all send the
     * user to LoginActivity otherwise.
     */
    private String login_state;
    private String goodSn; // 商品sn
    /**
     * Intent extra; the value "shopping" makes the cart button close this page instead of opening
     * the cart.
     */
    private String istype; // 标志位

    private DisplayImageOptions displayImageOptions;

    /**
     * Holds the most recently created instance; assigned in onCreate, cleared when that instance
     * is destroyed.
     */
    public static NewGoodsDetailsActivity mNewGoodsDetailsActivity = null;

    private int height;

    private TextView tv_oldMoney; // 原价

    /**
     * mLabelsList holds just the label names for the flow layout, while mTipsList pairs each name
     * with its desc for the tips popup; both are rebuilt from serverTips on every load.
     */
    private ArrayList<String> mLabelsList;
    private HashMap<String, String> mTipsMap; // 标签对应的提示

    private ArrayList<HashMap<String, String>> mTipsList = null;

    /**
     * reviewMap and reviewlist carry the review tags with their counts into EvaluateFragment.
     */
    private HashMap<String, String> reviewMap = null;

    private ArrayList<HashMap<String, String>> reviewlist = null;
    /**
     * imagedetails and imageservice each hold maps with a full image URL under desc_img and the
     * server's ratio text under ratio, passed to their fragments as Serializable arguments.
     */
    private ArrayList<HashMap<String, String>> imagedetails = null;
    private HashMap<String, String> imagedetailsMap = null;
    private ArrayList<HashMap<String, String>> imageservice = null;
    private HashMap<String, String> imageserviceMap = null;

    /**
     * Each fragment is created once per page and reused on later loads; only its arguments Bundle
     * is replaced.
     */
    private ImgDetailsFragment imgDetailsFragment;
    private ServiceCommitmentFragment serviceCommitmentFragment;
    private EvaluateFragment evaluateFragment;
    private GoodsImgsFragment goodsImgsFragment;
    private GoodsRecommendationFragment goodsRecommendationFragment;

    /**
     * Review settings from review_setting; the optional title, isGradient and rgb fall back to ""
     * when the server sends null.
     */
    private String imgPath;
    private String reviewUrl;
    private String reviewRatio;
    private String review_total;
    private String net_file_total;
    private String title; // 评价的title
    private String isGradient; // 是否为渐变色
    private String rgb; // 纯色
    /**
     * Set only when review_setting.share is non-null; a later load without share leaves the
     * earlier object in place.
     */
    private JSONObject shareObj; // 分享的数据源

    /**
     * Countdown fields, written by handler from secToTime output split on ":".
     */
    private TextView tv_minute, tv_second, tv_hour; // 分，秒，时
    private TextView tv_activityleft, tv_activityright; // 活动价格

    /**
     * Banner auto-advance timer, created in initView and cancelled in onDestroy.
     */
    private Timer timer;

    /**
     * index is the raw banner pager position, which can exceed the image count because the adapter
     * reports Integer.MAX_VALUE pages; preIndex is the dot currently shown as selected.
     */
    private int index = 0;
    private int preIndex = 0;
    /**
     * Cleared while a finger is down or moving on the banner so the auto-advance skips those
     * ticks.
     */
    private boolean isContinue = true;

    /**
     * One progress dialog, created lazily by initProgressDialog and reused by every request that
     * shows it.
     */
    private Dialog loadbar;

    /**
     * 活动展示
     */

    private int time;

    /**
     * killtimer drives mTimerTask once per second; both are dropped when the count runs out.
     */
    private Timer killtimer;
    private MyTimerTask mTimerTask;

    /**
     * Turns a second count into "mm:ss" below one hour and "hh:mm:ss" from one hour up, capping at
     * "99:59:59". Example: 75 gives "01:15"; 3725 gives "01:02:05"; 360000 reaches 100 hours and
     * returns the cap; 0 or any negative value returns "00:00".
     */
    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            // Whole minutes first; below 60 minutes only the minute and second fields are built,
            // so the result has two parts.
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                // From 60 minutes on, hours come from the minutes; any count of more than 99 hours
                // returns the fixed cap instead.
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                // Seconds are what remains after whole hours and minutes. Example: 3725 - 1*3600 -
                // 2*60 = 5.
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0..9 to two digits; other values, including negatives and three-digit numbers, come
     * back unpadded. Example: 5 gives "05", 12 gives "12", -3 gives "-3".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     * Runs on the Timer's own thread, so it only posts a Message to handler, which touches the
     * views on the main thread. msg.what carries the count before this tick's decrement. Example:
     * starting from 3 it sends 3, 2, 1, 0, and the 0 message ends the countdown.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = time;
            handler.sendMessage(msg);
            time--;
        }

    }

    /**
     * Main-thread side of the countdown. Which branch runs depends on msg.what, the value sent,
     * while the displayed text is built from the field time as it stands when the message is
     * handled.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("second", "" + time);
            // Two-part output means under an hour, so the hour box is forced to "00"; three parts
            // fill all three boxes.
            if (msg.what > 0) {
                String timestr = secToTime(time);
                String[] arr = timestr.split(":");
                if (arr.length == 2) {
                    tv_hour.setText("00");
                    tv_minute.setText(arr[0]);
                    tv_second.setText(arr[1]);
                } else if (arr.length == 3) {
                    tv_hour.setText(arr[0]);
                    tv_minute.setText(arr[1]);
                    tv_second.setText(arr[2]);
                }
            } else {
                // The count has run out: the Timer is cancelled and both references dropped, then
                // the page reloads. The reload may start a new countdown if the server returns a
                // fresh time, for example when a sale moves from not yet started to running.
                killtimer.cancel();
                killtimer = null;
                mTimerTask = null;

                getDataForWeb(isData);
            }
        }

        ;
    };

    /**
     * Receives what 1 from the banner Timer. It steps index and asks the pager for that page; the
     * resulting onPageSelected writes the actual position back into index.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    index++;
                    System.out.println("==========index: " + index);
                    // The pager may be unset here, so the null check keeps a late tick from
                    // failing.
                    if (viewpager != null) {
                        viewpager.setCurrentItem(index);
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * i counts ticks of runnable; TIME is that runnable's period in milliseconds.
     */
    private int i = 0; // 时间变化，计时
    private int TIME = 1000;  // 延时器执行的时间间隔

    /**
     * Lifecycle entry: reads stored state and the intent, then builds the views; the data itself
     * is loaded in onResume, which always follows onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_goods_details);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);

        // Publishes this instance through the static field; onDestroy clears it only while it
        // still points here.
        mNewGoodsDetailsActivity = this;

        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);

        userId = sharedata.getString("userId", null);
        // selfSupport has to be read before initView, which loads it into iv_kuajing right away.
        selfSupport = sharedata.getString("selfSupport", "");
        login_state = sharedata.getString("login_state", null);
        advance_mark = sharedata.getString("advance_mark", ""); // 预售图片标识
        cash_mark = sharedata.getString("cash_mark", ""); // 现货图片标识
        outStock = sharedata.getString("outStock", ""); // 缺货图片标识
        discountIcon = sharedata.getString("discountIcon", "");

        Intent intent = getIntent();
        // The product sn sent to the detail, favourite and cart requests; the extra key is
        // "goodsSn".
        goodSn = intent.getStringExtra("goodsSn");
        istype = intent.getStringExtra("istype");

        // initView also starts the banner Timer and the tick runnable, so they run from creation
        // until onDestroy.
        initView();

        // mList must exist before the banner adapter instantiates its first page. The adapter is
        // attached only in the detail response, after onResume, so creating the list here after
        // initView is early enough.
        if (mList == null) {
            mList = new ArrayList<ImageView>();
        }

    }

    /**
     * Runs each time the page comes to the front, so returning from LoginActivity or the cart
     * refreshes login state, the favourite icon and the cart badge through a full reload.
     */
    @Override
    protected void onResume() {
        super.onResume();
        sharedata = getSharedPreferences("data", Context.MODE_PRIVATE);

        userId = sharedata.getString("userId", null);
        login_state = sharedata.getString("login_state", null);
        // Every reload clears and rebuilds the dots, labels, banner adapter and tab adapter, so
        // repeated calls do not pile up views.
        getDataForWeb(isData);

    }

    @Override
    protected void onDestroy() {
        // killtimer is only created while a sale countdown runs, hence its null check; timer is
        // created unconditionally in initView.
        super.onDestroy();
        // The banner timer, the countdown timer and the tick runnable stop with the page.
        timer.cancel();
        if (killtimer != null) {
            killtimer.cancel();
        }
        // Removing the runnable stops its self-reposting loop; without it the Handler would keep
        // posting it after the page is gone.
        jHandler.removeCallbacks(runnable);
        // Comparing with this keeps a newer page's reference when an older instance is destroyed
        // after it.
        if (mNewGoodsDetailsActivity == this) {
            mNewGoodsDetailsActivity = null;
        }
        sharedata = null;
        goodsmap = null;
        goodsmapList = null;
        reviewlist = null;
        reviewMap = null;
        mTipsMap = null;
        mTipsList = null;
        mLabelsList = null;

        setContentView(R.layout.view_null);
    }

    /**
     * Binds the views and their listeners, installs the slower banner scroller, starts the banner
     * Timer and tick runnable, and styles the tab dividers. Buttons whose action depends on stock
     * (rl_addgou, goumai) are bound later by isHaveKu.
     */
    public void initView() {
        iv_back_top = (ImageView) findViewById(R.id.iv_back_top); // 返回
        iv_back_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        iv_share_top = (ImageView) findViewById(R.id.iv_share_top); // 分享
        // Sharing needs a logged-in user; otherwise the tap opens LoginActivity.
        iv_share_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("true".equals(login_state)) {
                    //弹出分享的小窗口
                    initSharePopupWindow();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        viewpager = (ViewPager) findViewById(R.id.viewpager);
        group = (RadioGroup) findViewById(R.id.group);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Linked before any adapter exists; the tabs are regenerated whenever setupViewPager sets
        // a new adapter on mViewPager.
        tabLayout.setupWithViewPager(mViewPager);
        fl_banner = (FrameLayout) findViewById(R.id.fl_banner);
        textView = (TextView) findViewById(R.id.textview);
        scrollView = (CoordinatorLayout) findViewById(R.id.scrollview);
        rl_index = (RelativeLayout) findViewById(R.id.rl_index);
        rl_index_top = (RelativeLayout) findViewById(R.id.rl_index_top);
        zflayout = (ZFlowLayout) findViewById(R.id.zflayout);
        iv_kuajing = (ImageView) findViewById(R.id.iv_kuajing);
        // Loads the self-operated mark from the path read in onCreate, with HEADER prepended as
        // for every image URL here.
        Glide.with(this).load(NetworkConnectionsUtils.HEADER + selfSupport).
                skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_kuajing);

        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        iv_flag = (ImageView) findViewById(R.id.iv_flag);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_kuNum = (TextView) findViewById(R.id.tv_kuNum);
        tv_zhizleft = (TextView) findViewById(R.id.tv_zhizleft); // 价格(整数部分)
        tv_zhizright = (TextView) findViewById(R.id.tv_zhizright); // 价格(小数部分)
        tv_yuanmoney = (TextView) findViewById(R.id.tv_yuanmoney);
        tv_zhekou = (TextView) findViewById(R.id.tv_zhekou); // 商品折扣
        dollar_sign = (TextView) findViewById(R.id.dollar_sign);
        tv_myuanmoney = (TextView) findViewById(R.id.tv_myuanmoney);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        iv_brandImg = (ImageView) findViewById(R.id.iv_brandImg);
        tv_brandName = (TextView) findViewById(R.id.tv_brandName);
        tv_num = (TextView) findViewById(R.id.tv_num);
        rl_brand = (RelativeLayout) findViewById(R.id.rl_brand);
        tv_activitytype = (TextView) findViewById(R.id.tv_activitytype); // 活动类型
        tv_activityday = (TextView) findViewById(R.id.tv_activityday); // 活动天数
        iv_activity = (ImageView) findViewById(R.id.iv_activity); // 活动图片
        rl_activity = (RelativeLayout) findViewById(R.id.rl_activity);
        rl_goodsTips = (RelativeLayout) findViewById(R.id.rl_goodsTips);
        // Opens the tips popup built from mTipsList; before the first load that list is still
        // null.
        rl_goodsTips.setOnClickListener(new View.OnClickListener() {// 点击之后的提示
            @Override
            public void onClick(View view) {
                initTipsPopupWindow();
            }
        });
        fl_activity = (FrameLayout) findViewById(R.id.fl_activity);
        rl_shou = (RelativeLayout) findViewById(R.id.rl_shou);
        iv_shou = (ImageView) findViewById(R.id.iv_shou);
        // isShou, set by the load and by the favourite requests, decides whether a tap adds or
        // removes the favourite, so the two requests alternate.
        rl_shou.setOnClickListener(new View.OnClickListener() {// 点击收藏
            @Override
            public void onClick(View view) {
                if ("true".equals(login_state)) {
                    if (isShou) { // 是收藏商品的，再次点击需要取消收藏
                        cancleCollectionGoods();
                    } else { // 不是收藏商品，点击之后需要收藏商品
                        collectionGoods();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        rl_service = (RelativeLayout) findViewById(R.id.rl_service);
        // ACTION_DIAL only opens the dialer with the number filled in. The CALL_PHONE check gates
        // both paths, and a denial shows a toast instead.
        rl_service.setOnClickListener(new View.OnClickListener() { // 客服电话
            @Override
            public void onClick(View v) {
                if (PermissionsUtil.hasPermission(NewGoodsDetailsActivity.this, new String[] {Manifest.permission.CALL_PHONE})) {
                    // 默认的方式打开电话号码，底部为打电话和返回按钮界面。
                    Intent phoneIntent = new Intent("android.intent.action.DIAL",
                            Uri.parse("tel:" + serviceTelephone));
                    // NEW_TASK is set on both dial paths alike.
                    phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(phoneIntent);

                } else {
                    // 申请权限
                    PermissionsUtil.requestPermission(NewGoodsDetailsActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            // 默认的方式打开电话号码，底部为打电话和返回按钮界面。
                            Intent phoneIntent = new Intent("android.intent.action.DIAL",
                                    Uri.parse("tel:" + serviceTelephone));
                            phoneIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(phoneIntent);
                        }
                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(NewGoodsDetailsActivity.this, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[] {Manifest.permission.CALL_PHONE});
                }
            }
        });
        // Cart entry: logged-out users go to login; with istype "shopping" the page just closes,
        // otherwise ShoppingCatActivity is opened.
        rl_gou = (FrameLayout) findViewById(R.id.rl_gou);
        rl_gou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if ("true".equals(login_state)) {
                    if ("shopping".equals(istype)) { // 直接回退
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(NewGoodsDetailsActivity.this, ShoppingCatActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Assigns the static badge field, so after this line it points at this page's view.
        tv_carNum = (TextView) findViewById(R.id.tv_carNum); // 购物车数量
        rl_addgou = (RelativeLayout) findViewById(R.id.rl_addgou); // 添加购物车、
        goumai = (RelativeLayout) findViewById(R.id.goumai);  // 购买
        iv_yushou = (ImageView) findViewById(R.id.iv_yushou); // 预售图片
        tv_jinzhang = (TextView) findViewById(R.id.tv_jinzhang); // 库存提示
        iv_discount = (ImageView) findViewById(R.id.iv_discount); // 折扣
        fl_discount = (FrameLayout) findViewById(R.id.fl_discount);
        tv_discount = (TextView) findViewById(R.id.tv_discount);
        tv_hour = (TextView) findViewById(R.id.tv_hour); // 小时
        tv_minute = (TextView) findViewById(R.id.tv_minute); // 分钟
        tv_second = (TextView) findViewById(R.id.tv_second); // 秒
        tv_activityleft = (TextView) findViewById(R.id.tv_activityleft); // 活动价格左
        tv_activityright = (TextView) findViewById(R.id.tv_activityright); // 活动价格右
        tv_oldMoney = (TextView) findViewById(R.id.tv_oldMoney); // 原价
        // setFlags replaces every paint flag, which clears anti-aliasing; the next line turns it
        // back on.
        tv_oldMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中划线并加清晰
        tv_oldMoney.getPaint().setAntiAlias(true);// 抗锯齿
        /**
         * 设置滑动时间长度
         */
        try {
            // Reflection swaps ViewPager's private mScroller for a FixedSpeedScroller with an
            // accelerating interpolator. If the field is missing or not accessible the exception
            // is printed and the default scroller stays in use.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(
                    viewpager.getContext(), new AccelerateInterpolator());
            mField.set(viewpager, scroller);
            // Every page change of the banner, including the automatic ones, then takes 800 ms.
            scroller.setmDuration(800); // 设置时间长度 0.8秒

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The TimerTask runs on the Timer thread, so it only sends a message to mHandler. First
        // run after 5000 ms, then every 5000 ms, skipped while isContinue is false.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (isContinue) {
                    mHandler.sendEmptyMessage(1);
                }
            }
        }, 5000, 5000);

        /**
         * 自定义延时器，延时器一直在运行
         */
        jHandler.postDelayed(runnable, TIME);

        /**
         * 定义tablayout的分隔符
         */
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // Child 0 of the TabLayout is the strip holding the tab views; a vertical divider is drawn
        // between neighbouring tabs, inset 15 dp at top and bottom.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        linearLayout.setDividerPadding(MQUtils.dip2px(this, 15));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Image path of the self-operated mark, read from preferences in onCreate.
     */
    private String selfSupport; // 自营图片
    /**
     * 计数
     */

    private int one = 0;
    private int two = 0;
    private int three = 0;

    /**
     * 得到数据
     */

    private HashMap<String, String> goodsmap = new HashMap<String, String>();
    private ArrayList<HashMap<String, String>> goodsmapList = new ArrayList<HashMap<String, String>>();
    /**
     * The value handed to getDataForWeb by onResume and by the end of the countdown.
     */
    private int isData = 1;
    /**
     * Posts sn and user_id to the goods-detail endpoint and rebuilds the page from the JSON reply.
     * Every section is rewritten in place, so the method can run any number of times: from
     * onResume and when the countdown reaches zero.
     */
    public void getDataForWeb(final int type) {
        PostFormBuilder builder= OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.goodsDetails);
        builder.addParams("sn", goodSn);
        // A logged-out user is sent as an empty user_id rather than leaving the parameter out.
        if (userId==null){
            builder.addParams("user_id","");
        }else {
            builder.addParams("user_id",userId);
        }
        builder.build().execute(new StringCallback() {
                                    @Override
                                    public void onError(Call call, Exception e) {
                                        // A failed request only shows a toast; the page keeps
                                        // whatever the previous load showed.
                                        Toast.makeText(NewGoodsDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResponse(String response) {
                                        if (response != null) {
                                            try {
                                                // The dots and labels are added again below, so they
                                                // are cleared first; without this each reload would
                                                // double them.
                                                if (group != null) {
                                                    group.removeAllViews();
                                                }
                                                if (zflayout != null) {
                                                    zflayout.removeAllViews();
                                                }
                                                // Any getString or getJSONObject on a missing key
                                                // throws JSONException, and Integer.valueOf on
                                                // non-numeric text throws NumberFormatException.
                                                // Both end in the catch at the bottom with a toast,
                                                // and the sections already updated before the
                                                // failure keep their new values.
                                                JSONObject obj = new JSONObject(response);

                                                specSn = obj.getString("spec_sn"); // 商品规格的sn
                                                status = obj.getString("status"); // 商品的状态
                                                store_id = obj.getString("store_id"); // 备货组的id
                                                cid = obj.getString("cat_id"); // 商品类别id
                                                promotePrice = obj.getString("market_price");
                                                // stock_num is kept as text; it is parsed where
                                                // needed: in the stock notices, the stock mark and
                                                // isHaveKu.
                                                final String stock_num = obj.getString("stock_num"); // 商品库存
                                                String is_booking = obj.getString("is_booking"); // 是否预售
                                                final String lickDesc = obj.getString("lick_desc"); // 商品库存不足的提示
                                                review_total = obj.getString("review_total"); // 评价总数
                                                net_file_total = obj.getString("net_file_total"); // 实拍图总数
                                                JSONObject priceObj = obj.getJSONObject("price");
                                                serviceTelephone = obj.getString("ServiceTelephone"); // 服务电话

                                                /**
                                                 * 商品轮播图
                                                 */
                                                JSONArray goods_info_gallery = obj.getJSONArray("goods_info_gallery");
                                                // A new list on every load; the banner adapter reads
                                                // this field directly, so setting the adapter again
                                                // below makes the pager rebuild from the new list.
                                                imageIds = new ArrayList<String>();
                                                for (int i = 0; i < goods_info_gallery.length(); i++) {
                                                    imageIds.add(NetworkConnectionsUtils.HEADER + goods_info_gallery.getString(i));

                                                }

                                                // Setting the adapter again resets the pager. The
                                                // change listener is removed before it is added so
                                                // repeated loads leave exactly one;
                                                // setOnTouchListener simply replaces the previous
                                                // touch listener.
                                                viewpager.setAdapter(pagerAdapter);
                                                viewpager.removeOnPageChangeListener(onPageChangeListener);
                                                viewpager.addOnPageChangeListener(onPageChangeListener);
                                                viewpager.setOnTouchListener(onTouchListener);
                                                // One dot per gallery image; an empty gallery gives
                                                // no dots and an adapter reporting no pages.
                                                initRadioButton(imageIds.size());

                                                /**
                                                 * 分享
                                                 */
                                                if (!obj.isNull("shareInfo")) {
                                                    // The share button shows only when the response
                                                    // carries a non-null shareInfo; the static share
                                                    // fields keep their old values when it is absent.
                                                    iv_share_top.setVisibility(View.VISIBLE);
                                                    JSONObject shareInfo = obj.getJSONObject("shareInfo");
                                                    shareUrl = shareInfo.getString("shareUrl");
                                                    shareTitle = shareInfo.getString("shareTitle");
                                                    sharedescribe = shareInfo.getString("shareSubhead");
                                                    // The share image is the first gallery entry; an
                                                    // empty gallery shares no image.
                                                    shareimageurl = goods_info_gallery.length() > 0 ? NetworkConnectionsUtils.HEADER + goods_info_gallery.getString(0) : "";
                                                } else {
                                                    iv_share_top.setVisibility(View.GONE);
                                                }

                                                /**
                                                 * 秒杀活动
                                                 */
                                                JSONObject seckill = obj.getJSONObject("act_info");
                                                // act_info.status true means a flash sale applies:
                                                // the sale block, countdown, sale price and optional
                                                // discount are shown. Otherwise the stock notice is
                                                // set and the sale block hidden.
                                                if (seckill.getBoolean("status")) { // 在秒杀活动期间
                                                    fl_activity.setVisibility(View.VISIBLE);
                                                    String act_img = seckill.getString("act_img");
                                                    Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER + act_img).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_activity);
                                                    // Parsed from text; a non-numeric value throws here
                                                    // and ends the load in the catch below.
                                                    time = Integer.valueOf(seckill.getString("time"));

                                                    /**
                                                     * 倒计时
                                                     */
                                                    if (time == 0) {
                                                        tv_hour.setText("00");
                                                        tv_minute.setText("00");
                                                        tv_second.setText("00");
                                                    } else {
                                                        // Cancelling the previous task keeps it from also
                                                        // decrementing the shared time field, which would
                                                        // otherwise drop two seconds per second after a
                                                        // reload during a running countdown.
                                                        if (mTimerTask != null) {
                                                            mTimerTask.cancel();
                                                        }
                                                        killtimer = new Timer();
                                                        mTimerTask = new MyTimerTask();
                                                        // No initial delay, so the boxes show the count at
                                                        // once; then one tick every 1000 ms.
                                                        killtimer.schedule(mTimerTask, 0, 1000);
                                                    }

                                                    // The label follows is_type: before, start or after;
                                                    // any other value leaves the previous text.
                                                    if ("before".equals(seckill.getString("is_type"))) {
                                                        tv_activitytype.setText("距开始还剩");
                                                    } else if ("start".equals(seckill.getString("is_type"))) {
                                                        tv_activitytype.setText("距结束还剩");
                                                    } else if ("after".equals(seckill.getString("is_type"))) {
                                                        tv_activitytype.setText("已结束");
                                                    }

                                                    // Whole days are shown in a separate box, hidden
                                                    // when the server sends "0".
                                                    if ("0".equals(seckill.getString("day"))) { // 活动天数
                                                        tv_activityday.setVisibility(View.GONE);
                                                    } else {
                                                        tv_activityday.setVisibility(View.VISIBLE);
                                                        tv_activityday.setText(seckill.getString("day") + "天");
                                                    }

                                                    // split takes a regular expression, so the dot is
                                                    // escaped; an unescaped "." would match every
                                                    // character. Example: "199.9" shows "199" and ".9";
                                                    // "199" has one part and shows "199" and ".00".
                                                    String[] arragent = seckill.getString("act_price").split("\\.");
                                                    if (arragent.length > 1) {
                                                        tv_activityleft.setText(arragent[0]);
                                                        tv_activityright.setText("." + arragent[1]);
                                                    } else {
                                                        tv_activityleft.setText(arragent[0]);
                                                        tv_activityright.setText(".00");
                                                    }

                                                    // The pre-sale price is shown with the
                                                    // strike-through set in initView.
                                                    tv_oldMoney.setText("¥ " + seckill.getString("act_price_cancel")); // 设置原来价格

                                                    String act_discount = seckill.getString("act_discount"); // 活动折扣
                                                    // Empty text and the literal text "null" both count
                                                    // as no discount, which hides the discount badge.
                                                    if (!"".equals(act_discount) && !"null".equals(act_discount) && act_discount != null) {
                                                        fl_discount.setVisibility(View.VISIBLE);
                                                        Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER + discountIcon).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_discount);
                                                        tv_discount.setText(act_discount);
                                                    } else {
                                                        fl_discount.setVisibility(View.GONE);
                                                    }

                                                } else { // 没有在秒杀活动期间
                                                    // Outside a sale the stock notice depends on the
                                                    // count. Example: 0 shows lick_desc, or a default
                                                    // text when it is empty or "null"; 5 or 10 shows the
                                                    // low-stock text; 11 or more hides the notice.
                                                    if (Integer.valueOf(stock_num) == 0) {
                                                        tv_jinzhang.setVisibility(View.VISIBLE);
                                                        if (lickDesc != null && !lickDesc.equals("") && !lickDesc.equals("null")) {
                                                            tv_jinzhang.setText(lickDesc);
                                                        } else {
                                                            tv_jinzhang.setText("免税店暂时断货，暂不支持预售");
                                                        }
                                                    } else if (Integer.valueOf(stock_num) <= 10 && Integer.valueOf(stock_num) > 0) { // 当库存小于10，但是还没有为0时
                                                        tv_jinzhang.setVisibility(View.VISIBLE);
                                                        tv_jinzhang.setText("此商品库存紧张，请您尽快购买");
                                                    } else {
                                                        tv_jinzhang.setVisibility(View.GONE);
                                                    }
                                                    // Hiding the sale block leaves any earlier countdown
                                                    // timer running; only a new sale load or onDestroy
                                                    // cancels it.
                                                    fl_activity.setVisibility(View.GONE);
                                                }

                                                tv_goodsname.setText(obj.getString("goods_name")); // 商品名称
                                                textView.setText(obj.getString("brand_name"));

                                                Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER + obj.getString("country_flag")).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_flag); // 商品产地图标
                                                tv_message.setText(obj.getString("brand_country")); // 品牌的国家
                                                // The raw server text is shown, not the parsed
                                                // number.
                                                tv_kuNum.setText("库存 : " + obj.getString("stock_num"));

                                                // Same split as the sale price: integer part in the
                                                // large text, decimal part with its dot in the small
                                                // one, ".00" when there is no decimal part.
                                                String[] arragent = priceObj.getString("agent_RMB").split("\\.");
                                                if (arragent.length > 1) {
                                                    tv_zhizleft.setText(arragent[0]);
                                                    tv_zhizright.setText("." + arragent[1]);
                                                } else {
                                                    tv_zhizleft.setText(arragent[0]);
                                                    tv_zhizright.setText(".00");
                                                }

                                                tv_yuanmoney.setText("(约$ " + priceObj.getString("agent") + "）");


                                                // A missing or null agent_discount, or the text ""
                                                // or "null", clears the discount; otherwise the
                                                // value is shown with the 折 suffix.
                                                if (!priceObj.isNull("agent_discount")) {
                                                    if (!"".equals(priceObj.getString("agent_discount")) && !"null".equals(priceObj.getString("agent_discount")) && priceObj.getString("agent_discount") != null) {
                                                        tv_zhekou.setText(priceObj.getString("agent_discount") + "折");
                                                    } else {
                                                        tv_zhekou.setText("");
                                                    }
                                                } else {
                                                    tv_zhekou.setText("");
                                                }

                                                // The dollar price and the original yuan price are
                                                // shown side by side from two different objects:
                                                // spec_price from the root, original_RMB from price.
                                                dollar_sign.setText("$ " + obj.getString("spec_price"));
                                                tv_myuanmoney.setText("（约¥ " + priceObj.getString("original_RMB") + "）");

                                                /**
                                                 * 服务标签
                                                 */

                                                JSONArray serverTipsArr = obj.getJSONArray("serverTips");

                                                // Each serverTips entry yields one name for the flow
                                                // layout and one name/desc map for the tips popup,
                                                // in the same order.
                                                mLabelsList = new ArrayList<String>();
                                                mTipsList = new ArrayList<HashMap<String, String>>();
                                                for (int i = 0; i < serverTipsArr.length(); i++) {
                                                    mTipsMap = new HashMap<String, String>();
                                                    JSONObject serverTipsObj = serverTipsArr.getJSONObject(i);
                                                    mLabelsList.add(serverTipsObj.getString("name"));

                                                    mTipsMap.put("name", serverTipsObj.getString("name"));
                                                    mTipsMap.put("desc", serverTipsObj.getString("desc"));
                                                    mTipsList.add(mTipsMap);
                                                }

                                                // Must run after mLabelsList is rebuilt; the flow
                                                // layout was emptied at the top of this handler.
                                                initLabel();

                                                // 商品提醒

                                                JSONObject shopping_tips = obj.getJSONObject("shopping_tips");
                                                // shopping_tips is required; its absence throws and
                                                // ends the load in the catch.
                                                tv_tips.setText(shopping_tips.getString("tips"));


                                                // brandName and brandId are stored for the click
                                                // listener below, which reads them when tapped
                                                // rather than when bound.
                                                brandName = obj.getString("brand_name");
                                                brandId = obj.getString("brand_id");
                                                Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER + obj.getString("brand_logo")).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_brandImg);
                                                tv_brandName.setText(obj.getString("brand_name"));
                                                tv_num.setText("在售商品" + obj.getString("brandOnSale") + "件");

                                                // The brand row becomes clickable only when the
                                                // brand has goods on sale; the search page receives
                                                // the brand id with the suffix ",b" and type
                                                // "nosou".
                                                if (Integer.valueOf(obj.getString("brandOnSale")) > 0) {
                                                    rl_brand.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                            Intent intent = new Intent();
                                                            intent.setClass(NewGoodsDetailsActivity.this, SearchResultActivity.class);
                                                            intent.putExtra("text", brandName);
                                                            intent.putExtra("textId", brandId + "," + "b");
                                                            intent.putExtra("type", "nosou");
                                                            startActivity(intent);
                                                        }
                                                    });
                                                }

                                                /**
                                                 * 是否收藏
                                                 */
                                                String is_collect = obj.getString("is_collect");
                                                // "0" and "1" set the icon and isShou; any other
                                                // value leaves both as they were.
                                                if ("0".equals(is_collect)) {
                                                    isShou = false;
                                                    iv_shou.setBackgroundResource(R.mipmap.collection);
                                                } else if ("1".equals(is_collect)) {
                                                    isShou = true;
                                                    iv_shou.setBackgroundResource(R.mipmap.storeup_icon_fill);
                                                }

                                                // Badge sizing by digit count. Example: "120" shows
                                                // "99+" with wrap-content size and 6 px side
                                                // padding; "15" wraps the same way; "3" uses a fixed
                                                // 35 by 35 px square; "0" hides the badge.
                                                cartnum = obj.getString("cart"); // 购物车数量
                                                if (!"0".equals(cartnum)) {
                                                    tv_carNum.setVisibility(View.VISIBLE);
                                                    if (Integer.valueOf(cartnum) > 99) { // 大于99，等于大于三位数
                                                        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_carNum.getLayoutParams(); // 取控件textView当前的布局参数
                                                        linearParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                        linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                        tv_carNum.setPadding(6, 0, 6, 0);
                                                        tv_carNum.setLayoutParams(linearParams);
                                                        tv_carNum.setText("99+");

                                                    } else if (Integer.valueOf(cartnum) > 9) { // 大于9，等于大于两位数

                                                        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_carNum.getLayoutParams(); // 取控件textView当前的布局参数
                                                        linearParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                        linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                        tv_carNum.setPadding(6, 0, 6, 0);
                                                        tv_carNum.setLayoutParams(linearParams);
                                                        tv_carNum.setText(cartnum);

                                                    } else {
                                                        FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_carNum.getLayoutParams(); // 取控件textView当前的布局参数
                                                        // Single digits get a fixed square and keep whatever
                                                        // padding an earlier two-digit count set.
                                                        linearParams.width = 35;
                                                        linearParams.height = 35;
                                                        tv_carNum.setLayoutParams(linearParams);
                                                        tv_carNum.setText(cartnum);

                                                    }
                                                } else {
                                                    tv_carNum.setVisibility(View.GONE);
                                                }

                                                // Stock mark choice. Example: stock 0 with
                                                // is_booking "1" shows the advance mark; stock 0
                                                // with "0" shows the out-of-stock mark; any stock
                                                // above 0, or is_booking other than "0" or "1",
                                                // shows the in-stock mark.
                                                if (Integer.valueOf(stock_num)<= 0 && "1".equals(is_booking)){ // 无货且预售
                                                    Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER +  advance_mark).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_yushou);
                                                } else if (Integer.valueOf(stock_num)<=0 && "0".equals(is_booking)) {
                                                    Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER +  outStock).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_yushou);
                                                } else {
                                                    Glide.with(NewGoodsDetailsActivity.this).load(NetworkConnectionsUtils.HEADER + cash_mark).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_yushou);
                                                }

                                                // Rebinds the add-to-cart and buy buttons for this
                                                // stock state; it must run on each load because the
                                                // state can change between loads.
                                                isHaveKu(stock_num, is_booking);

                                                /**
                                                 * 图文详情
                                                 */

                                                JSONArray goods_detail_img = obj.getJSONArray("goods_desc_img");

                                                // Each description image becomes a map of full URL
                                                // and ratio text; the list goes to
                                                // ImgDetailsFragment, whose tab is added only when
                                                // the list is non-empty.
                                                imagedetails = new ArrayList<HashMap<String, String>>();
                                                for (int i = 0; i < goods_detail_img.length(); i++) {
                                                    imagedetailsMap = new HashMap<String, String>();
                                                    JSONObject goods_detail_imgObj = goods_detail_img.getJSONObject(i);
                                                    imagedetailsMap = new HashMap<String, String>();
                                                    imagedetailsMap.put("desc_img", NetworkConnectionsUtils.HEADER + goods_detail_imgObj.getString("desc_img"));
                                                    imagedetailsMap.put("ratio", goods_detail_imgObj.getString("ratio"));
                                                    imagedetails.add(imagedetailsMap);
                                                }

                                                /**
                                                 * 服务承诺
                                                 */

                                                JSONArray server_promise = obj.getJSONArray("server_promise");
                                                // The service-promise images are built the same way;
                                                // their tab is always added, even for an empty list.
                                                imageservice = new ArrayList<HashMap<String, String>>();
                                                for (int i = 0; i < server_promise.length(); i++) {
                                                    JSONObject server_promiseObj = server_promise.getJSONObject(i);
                                                    imageserviceMap = new HashMap<String, String>();
                                                    imageserviceMap.put("desc_img", NetworkConnectionsUtils.HEADER + server_promiseObj.getString("desc_img"));
                                                    imageserviceMap.put("ratio", server_promiseObj.getString("ratio"));
                                                    imageservice.add(imageserviceMap);
                                                }

                                                /**
                                                 * 评论以及评论图片
                                                 */

                                                JSONObject review_setting = obj.getJSONObject("review_setting");

                                                // The review image path gets the same HEADER prefix
                                                // as every other image here.
                                                imgPath = NetworkConnectionsUtils.HEADER + review_setting.getString("reviewImage");
                                                reviewUrl = review_setting.getString("reviewUrl");
                                                if (!review_setting.isNull("title")) {
                                                    title = review_setting.getString("title");
                                                } else {
                                                    title = "";
                                                }
                                                if (!review_setting.isNull("isGradient")) {
                                                    isGradient = review_setting.getString("isGradient");
                                                } else {
                                                    isGradient = "";
                                                }
                                                if (!review_setting.isNull("rgb")) {
                                                    rgb = review_setting.getString("rgb");
                                                } else {
                                                    rgb = "";
                                                }
                                                if (!review_setting.isNull("share")) {
                                                    shareObj = review_setting.getJSONObject("share");
                                                }
                                                reviewRatio = review_setting.getString("reviewRatio");

                                                JSONArray reviewTagArr = review_setting.getJSONArray("reviewTag");
                                                reviewlist = new ArrayList<HashMap<String, String>>();
                                                for (int i = 0; i < reviewTagArr.length(); i++) {
                                                    JSONObject reviewTagObj = reviewTagArr.getJSONObject(i);
                                                    reviewMap = new HashMap<String, String>();
                                                    reviewMap.put("tag", reviewTagObj.getString("tag"));
                                                    // A null or empty count is stored as "", so each tag
                                                    // map always has both keys.
                                                    if (!reviewTagObj.isNull("count")) {
                                                        if (!"".equals(reviewTagObj.getString("count"))) {
                                                            reviewMap.put("count", reviewTagObj.getString("count"));
                                                        } else {
                                                            reviewMap.put("count", "");
                                                        }
                                                    } else {
                                                        reviewMap.put("count", "");
                                                    }
                                                    reviewlist.add(reviewMap);
                                                }

                                                // The tab pager is rebuilt last, after every list
                                                // and field it passes to the fragments has been set.
                                                setupViewPager(mViewPager);
                                                // Posted to the TabLayout's queue, so it resizes the
                                                // tabs after the new adapter's tabs have been laid
                                                // out.
                                                reflex(tabLayout);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
        );
    }

    /**
     * Tracks whether the product is a favourite; set by the load and flipped by a successful
     * favourite or unfavourite request.
     */
    private boolean isShou = false; // 默认没有收藏

    /**
     * 收藏
     */

    public void collectionGoods() {
        // Adds the product to favourites. A progress dialog covers the request; when returnCode is
        // "1041" the filled icon is shown and isShou becomes true, otherwise the server's msg is
        // shown as a toast.
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.collectionGoods)
                .addParams("goods_id", goodSn)
                .addParams("user_id", userId)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, Exception e) {
                                 loadbar.dismiss();
                                 Toast.makeText(NewGoodsDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             public void onResponse(String response) {
                                 if (response != null) {
                                     try {
                                         JSONObject obj = new JSONObject(response);
                                         // The status code is read as text, so "1041" is compared
                                         // as a string.
                                         String status = obj.getString("returnCode");
                                         String msg = obj.getString("msg");
                                         if ("1041".equals(status)) { // 收藏成功
                                             iv_shou.setBackgroundResource(R.mipmap.storeup_icon_fill);
                                             isShou = true;
                                             Toast.makeText(NewGoodsDetailsActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
                                         } else { // 收藏失败
                                             Toast.makeText(NewGoodsDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                         }
                                         // The dialog is closed after either outcome; a
                                         // JSONException skips this line.
                                         loadbar.dismiss();
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 } else {
                                     loadbar.dismiss();
                                     Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }
                );
    }

    /**
     * 取消收藏
     */

    public void cancleCollectionGoods() {
        // Removes the product from favourites, mirroring collectionGoods: the same parameters and
        // the same "1041" returnCode check, but on success the outline icon returns and isShou
        // becomes false.
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.cancleCollectionGoods)
                .addParams("goods_id", goodSn)
                .addParams("user_id", userId)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, Exception e) {
                                 loadbar.dismiss();
                                 Toast.makeText(NewGoodsDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             public void onResponse(String response) {
                                 if (response != null) {
                                     try {
                                         JSONObject obj = new JSONObject(response);
                                         String status = obj.getString("returnCode");
                                         String msg = obj.getString("msg");
                                         if ("1041".equals(status)) { // 取消成功
                                             iv_shou.setBackgroundResource(R.mipmap.collection);
                                             isShou = false;
                                             Toast.makeText(NewGoodsDetailsActivity.this, "取消成功！", Toast.LENGTH_SHORT).show();
                                         } else { // 取消失败
                                             Toast.makeText(NewGoodsDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                         }
                                         loadbar.dismiss();
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 } else {
                                     loadbar.dismiss();
                                     Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }
                );
    }

    /**
     * 加入购物车
     */

    public void addShopCar() {
        // Adds one unit to the cart and, on result true, raises the badge locally instead of
        // reloading. The product is sent as val and the user as id.
        initProgressDialog();
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.addShopCar)
                .addParams("XDEBUG_SESSION_START", "18873")
                .addParams("val", goodSn)
                .addParams("id", userId)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, Exception e) {
                                 loadbar.dismiss();
                                 Toast.makeText(NewGoodsDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             public void onResponse(String response) {
                                 if (response != null) {
                                     try {
                                         JSONObject obj = new JSONObject(response);
                                         // result decides success; message is read first so the
                                         // failure branch can show it.
                                         boolean add = obj.getBoolean("result");
                                         String msg = obj.getString("message");
                                         if (add) {
                                             loadbar.dismiss();
                                             Toast.makeText(NewGoodsDetailsActivity.this, "加入购物车成功！", Toast.LENGTH_SHORT).show();
                                             // The badge text is the current count; "99+" is
                                             // turned into 100 so it can be parsed. Example: "99+"
                                             // gives 101 and stays "99+"; "9" gives 10 and
                                             // switches to the wrap-content size.
                                             String str = tv_carNum.getText().toString();
                                             if ("99+".equals(str)) {
                                                 str = "100";
                                             }
                                             int numSum = Integer.valueOf(str) + 1;
                                             if (tv_carNum != null) {
                                                 // The badge scales from 1.5 to 1.0 around its centre
                                                 // over 400 ms to signal the added item.
                                                 AnimationSet animationSet = new AnimationSet(true);
                                                 ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                                 scaleAnimation.setDuration(400);
                                                 animationSet.addAnimation(scaleAnimation);
                                                 tv_carNum.startAnimation(animationSet);
                                                 tv_carNum.setVisibility(View.VISIBLE);
                                                 // Same three sizes as in the load, so the local
                                                 // count and a later server count render alike.
                                                 if (numSum > 99) { // 大于99，等于大于三位数

                                                     FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_carNum.getLayoutParams(); // 取控件textView当前的布局参数
                                                     linearParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                     linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                     tv_carNum.setPadding(6, 0, 6, 0);
                                                     tv_carNum.setLayoutParams(linearParams);
                                                     tv_carNum.setText("99+");

                                                 } else if (numSum > 9) { // 大于9，等于大于两位数

                                                     FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_carNum.getLayoutParams(); // 取控件textView当前的布局参数
                                                     linearParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                     linearParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                                                     tv_carNum.setPadding(6, 0, 6, 0);
                                                     tv_carNum.setLayoutParams(linearParams);
                                                     tv_carNum.setText(String.valueOf(numSum));

                                                 } else {
                                                     FrameLayout.LayoutParams linearParams = (FrameLayout.LayoutParams) tv_carNum.getLayoutParams(); // 取控件textView当前的布局参数
                                                     linearParams.width = 35;
                                                     linearParams.height = 35;
                                                     tv_carNum.setLayoutParams(linearParams);
                                                     tv_carNum.setText(String.valueOf(numSum));

                                                 }
                                             }
                                         } else { // 服务器异常
                                             loadbar.dismiss();
                                             Toast.makeText(NewGoodsDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                         }
                                     } catch (JSONException e) {
                                         loadbar.dismiss();
                                         e.printStackTrace();
                                         Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                     }
                                 } else {
                                     loadbar.dismiss();
                                     Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }
                );
    }

    /**
     * 是否有货
     */

    public void isHaveKu(String stock_num, String is_booking) {
        // Chooses the button behaviour from stock: a count of 0 with is_booking "1" still allows
        // adding and buying; a count of 0 otherwise greys both buttons and makes them show a
        // sold-out toast. Every other count, including negative ones, falls to the last branch and
        // enables both.
        if (Integer.valueOf(stock_num) == 0) { // 无货的时候就不需要加入购物车了
            if ("1".equals(is_booking)) { // 预售

                click();

            } else { // 非预售

                // Greyed only in this branch; the colours are not restored when a later load finds
                // stock again.
                rl_addgou.setBackgroundColor(Color.parseColor("#d5d5d5"));
                goumai.setBackgroundColor(Color.parseColor("#c7c7c7"));

                noKuclick();

            }
        } else if (Integer.valueOf(stock_num) <= 10 && Integer.valueOf(stock_num) > 0) { // 库存小于10件

            // The low-stock and the plenty-in-stock cases bind the same listeners; only the notice
            // text set in the load differs.
            click();

        } else {

            click();
        }
    }

    /**
     * 立即购买,判断是否库存不足
     */

    public void getIsHaveKu(ArrayList<HashMap<String, String>> list) {
        // Builds the checked parameter from the map list's toString with every "=" turned into
        // ":". Example: a list holding one map with num=1 and store_id=5 becomes text such as
        // "[{num:1, store_id:5, ...}]"; the key order follows HashMap iteration.
        final String str = list.toString().replace("=", ":");
        OkHttpUtils
                .post()
                .url(NetworkConnectionsUtils.getstocknum)
                .addParams("user_id", userId)
                .addParams("checked", str)
                .build()
                .execute(new StringCallback() {
                             @Override
                             public void onError(Call call, Exception e) {
                                 Toast.makeText(NewGoodsDetailsActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                             }

                             @Override
                             public void onResponse(String response) {
                                 if (response != null) {
                                     try {
                                         JSONObject obj = new JSONObject(response);
                                         boolean result = obj.getBoolean("result");
                                         // Only on result true does the same text go to
                                         // SettlementActivity as goodsList; otherwise the server's
                                         // msg is shown.
                                         if (result) {
                                             Intent intent = new Intent();
                                             intent.setClass(NewGoodsDetailsActivity.this, SettlementActivity.class);
                                             intent.putExtra("goodsList", str);
                                             startActivity(intent);
                                         } else {
                                             String msg = obj.getString("msg");
                                             Toast.makeText(NewGoodsDetailsActivity.this, msg, Toast.LENGTH_SHORT).show();
                                         }
                                     } catch (JSONException e) {
                                         e.printStackTrace();
                                     }
                                 } else {
                                     Toast.makeText(NewGoodsDetailsActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                                 }
                             }
                         }
                );

    }

    /**
     * 添加购物车和立即购买的点击
     */

    public void click() {
        // Binds the two purchase buttons for the buyable case. Add-to-cart calls addShopCar;
        // buy-now builds a one-item list from the last loaded spec and posts it to the stock
        // check. Both send logged-out users to login.
        rl_addgou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("true".equals(login_state)) {
                    addShopCar();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        goumai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("true".equals(login_state)) {
                    // The same map and list objects are cleared and refilled on each tap, so the
                    // list always holds exactly one item.
                    if (goodsmap.size() > 0) {
                        goodsmap.clear();
                    }
                    if (goodsmapList.size() > 0) {
                        goodsmapList.clear();
                    }
                    // Buy-now always orders a quantity of one at promotePrice.
                    goodsmap.put("num", "1"); // 商品数量
                    goodsmap.put("price", promotePrice); // 商品金额
                    goodsmap.put("spec_sn", specSn); // 获取规格的sn
                    goodsmap.put("status", status); // 商品的状态
                    goodsmap.put("store_id", store_id); // 备货组的id
                    goodsmapList.add(goodsmap);
                    // The settlement page opens only after the server confirms stock.
                    getIsHaveKu(goodsmapList);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(NewGoodsDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Binds both purchase buttons to a sold-out toast, replacing any listeners set by an earlier
     * load through click().
     */
    public void noKuclick() { // 暂无库存
        rl_addgou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(NewGoodsDetailsActivity.this, "该商品暂时缺货！", Toast.LENGTH_SHORT).show();
            }
        });
        goumai.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(NewGoodsDetailsActivity.this, "该商品暂时缺货！", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * 初始化标签
     */
    private void initLabel() {
        // One MarginLayoutParams with a 15 px right gap is shared by every label view; the labels
        // appear in serverTips order.
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 15, 0);
        for (int i = 0; i < mLabelsList.size(); i++) {
            View view = View.inflate(this, R.layout.goodsdetails_tag, null);
            TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
            tv_text.setText(mLabelsList.get(i));
            tv_text.setGravity(Gravity.CENTER);
            zflayout.addView(view, lp);
        }

    }

    //设置默认原点的个数
    private void initRadioButton(int length) {
        // preIndex resets to 0 because the dots are rebuilt from scratch and the first one is
        // marked; dots after the first get 20 px left padding.
        preIndex = 0;
        for (int i = 0; i < length; i++) {
            ImageView imageview = new ImageView(this);
            imageview.setImageResource(R.drawable.rg_selector);
            imageview.setPadding(20, 0, 0, 0);
            group.addView(imageview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            //初始化第一张为选中
            group.getChildAt(0).setEnabled(false);
        }
    }

    //设置对应的小原点被选中
    private void setCurrentDot(int i) {
        // Marks dot i and releases the previous one. Example: preIndex 0, page 1 selected: dot 1
        // disabled, dot 0 enabled, preIndex becomes 1. The null checks cover a dot group emptied
        // by a reload.
        if (group.getChildAt(i) != null) {
            group.getChildAt(i).setEnabled(false);
        }
        if (group.getChildAt(preIndex) != null) {
            group.getChildAt(preIndex).setEnabled(true);
            preIndex = i;
        }
    }

    /**
     * Tracks the banner views the adapter currently holds, added in instantiateItem and removed in
     * destroyItem.
     */
    private List<ImageView> mList;
    PagerAdapter pagerAdapter = new PagerAdapter() {
        // The adapter reports Integer.MAX_VALUE pages so the banner can keep moving forward
        // without reaching an end, and none for an empty gallery. Every position must be folded
        // onto imageIds with a modulo before use.
        @Override
        public int getCount() {
            //返回无限大的数
            return imageIds.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The position is folded onto the gallery. Example: with 3 images, position 7 shows
            // image 1 and position 9 shows image 0.
            int newPosition = position % imageIds.size();
            ImageView imageView = new ImageView(NewGoodsDetailsActivity.this);
            Glide.with(NewGoodsDetailsActivity.this).load(imageIds.get(newPosition)).error(R.mipmap.location_image_logo).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            // A new ImageView is built for every position; Glide shows location_image_logo when a
            // load fails.
            viewpager.requestLayout();
            container.addView(imageView);

            mList.add(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page from both the container and mList so views for far-away positions
            // are released.
            container.removeView((View) object);
            mList.remove(object);
        }
    };

    /**
     * Keeps index equal to the shown page and moves the dot highlight; the empty scroll callbacks
     * are required by the interface.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Writing index here keeps the auto-advance in step with manual swipes: the next tick
            // continues from the page the user left.
            index = position;
            setCurrentDot(index % imageIds.size());
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 自定义延时器
     */

    Handler jHandler = new Handler();

    /**
     * Self-reposting tick: it schedules itself again before doing anything else, so it keeps
     * running once a second until onDestroy removes it, and its only work is counting i.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Reposting first means an exception in the rest of the body cannot stop the loop.
                jHandler.postDelayed(this, TIME);
                i = i + 1;
                System.out.println("do..." + i);
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };


    /**
     * 触摸事件
     */

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Pauses the banner auto-advance during a touch: down and move clear isContinue, every
        // other action, such as up or cancel, sets it again.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    //当手指按下的时候设置isContinue为false
                    isContinue = false;
                    break;
                default:
                    //当手指抬起的时候设置为true
                    isContinue = true;
                    break;
            }
            // Returning false leaves the event to the ViewPager, so swiping still works while
            // auto-advance is paused.
            return false; //注意返回值
        }
    };

    /**
     * Builds a new tab adapter from the lists filled by the last load. Tabs are added in a fixed
     * order: details when there are description images, service promise always, reviews when
     * review_total is above 0, photos when net_file_total is above 0, recommendations always; so
     * there are two to five tabs.
     */
    private void setupViewPager(ViewPager viewPager) {
        NewGoodsDetailsActivity.ViewPagerAdapter adapter = new NewGoodsDetailsActivity.ViewPagerAdapter(getSupportFragmentManager());
        Bundle bundle;
        /**
         * 商品详情图文
         */
        if (imagedetails.size() > 0) {
            if (imgDetailsFragment == null) {
                imgDetailsFragment = new ImgDetailsFragment();
            }
            adapter.addFrag(imgDetailsFragment, "图文详情");
            bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putSerializable("imagedetails", imagedetails);
            imgDetailsFragment.setArguments(bundle);
        }

        /**
         * 服务承诺
         */

        if (serviceCommitmentFragment == null) {
            serviceCommitmentFragment = new ServiceCommitmentFragment();
        }

        adapter.addFrag(serviceCommitmentFragment, "服务承诺");

        bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putSerializable("imageservice", imageservice);
        serviceCommitmentFragment.setArguments(bundle);

        /**
         * 用户评论
         */

        if (Integer.valueOf(review_total) > 0) { // 显示评论

            if (evaluateFragment == null) {
                evaluateFragment = new EvaluateFragment();
            }

            adapter.addFrag(evaluateFragment, "评价");

            bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("goodsSn", goodSn);
            bundle.putString("imgPath", imgPath);
            bundle.putString("reviewUrl", reviewUrl);
            bundle.putString("title", title);
            bundle.putString("isGradient", isGradient);
            bundle.putString("rgb", rgb);
            // shareObj goes in as JSON text because a Bundle cannot hold a JSONObject; when it is
            // null the key is left out.
            if (shareObj != null && !"".equals(shareObj)) {
                bundle.putString("shareObj", shareObj.toString());
            }
            bundle.putString("reviewRatio", reviewRatio);
            bundle.putSerializable("reviewlist", reviewlist);
            evaluateFragment.setArguments(bundle);
        }

        /**
         * 实拍图
         */

        if (Integer.valueOf(net_file_total) > 0) { // 显示实拍图

            if (goodsImgsFragment == null) {
                goodsImgsFragment = new GoodsImgsFragment();
            }
            adapter.addFrag(goodsImgsFragment, "宝贝实拍");
            bundle = new Bundle();
            bundle.putString("userId", userId);
            bundle.putString("goodsSn", goodSn);
            goodsImgsFragment.setArguments(bundle);
        }

        /**
         * 商品推荐
         */

        if (goodsRecommendationFragment == null) {
            goodsRecommendationFragment = new GoodsRecommendationFragment();
        }

        adapter.addFrag(goodsRecommendationFragment, "商品推荐");

        bundle = new Bundle();
        bundle.putString("userId", userId);
        // Recommendations are keyed by the category id and the spec sn from the last load.
        bundle.putString("cid", cid);
        bundle.putString("sn", specSn);
        goodsRecommendationFragment.setArguments(bundle);

        // The new adapter replaces the old one, and the linked TabLayout regenerates its tabs from
        // the titles given to addFrag; the first tab is selected.
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // One page on each side of the current tab stays created.
        viewPager.setOffscreenPageLimit(1);
    }


    /**
     * Keeps fragments and their tab titles in two parallel lists indexed by position; addFrag is
     * the only way to add, so both lists always have the same size.
     */
    static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Order of calls is tab order: the first fragment added becomes tab 0.
         */
        public void addFrag(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * PopupWindow的分享列表
     */

    public void initSharePopupWindow() {
        // Shows the share sheet at the bottom of the screen, dims the window while open, and
        // routes each row to showShare with a platform name or copies the link.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.chooseshare_pop, null);
        // Focusable with a transparent background, so back and outside touches can close it.
        photoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        photoMenuWindow.setFocusable(true);
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        photoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_settlement, null), Gravity.BOTTOM, 0, 0);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        photoMenuWindow.setBackgroundDrawable(dw);

        // Touches on the root view above the top of pop_layout close the sheet on finger-up;
        // returning true consumes every touch on that area.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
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

        //设置popupWindow显示时的背景透明度
        backgroundAlpha(0.8f);

        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        /**
         * 设置popupWindow中控件的点击事件
         */

        LinearLayout ll_friendCircle = (LinearLayout) popupWindowView.findViewById(R.id.ll_friendCircle); // 朋友圈
        LinearLayout ll_weixin = (LinearLayout) popupWindowView.findViewById(R.id.ll_weixin); // 微信好友
        LinearLayout ll_qq = (LinearLayout) popupWindowView.findViewById(R.id.ll_qq); // QQ好友
        LinearLayout ll_qqZone = (LinearLayout) popupWindowView.findViewById(R.id.ll_qqZone); // QQ空间
        LinearLayout ll_copy = (LinearLayout) popupWindowView.findViewById(R.id.ll_copy); //复制链接
        tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel); // 取消

        // Each platform row passes true, so the share content can be edited before sending, and
        // closes the sheet right after starting the share.
        ll_friendCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(NewGoodsDetailsActivity.this, WechatMoments.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(NewGoodsDetailsActivity.this, Wechat.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(NewGoodsDetailsActivity.this, QQ.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_qqZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShare(NewGoodsDetailsActivity.this, QZone.NAME, true);
                photoMenuWindow.dismiss();
            }
        });
        ll_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the static shareUrl from the last load to the system clipboard.
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(shareUrl);
                Toast.makeText(NewGoodsDetailsActivity.this, "复制成功！", Toast.LENGTH_LONG).show();
                photoMenuWindow.dismiss();

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoMenuWindow.dismiss();
            }
        });

    }

    /**
     * 点击提示的弹窗
     */

    public void initTipsPopupWindow() {
        // Shows a bottom popup listing every service label with its description from mTipsList,
        // with the same dimming and outside-touch closing as the share sheet.
        final View popupWindowView = getLayoutInflater().inflate(R.layout.choosetips_pop, null);
        tipsPhotoMenuWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        tipsPhotoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tipsPhotoMenuWindow.setContentView(popupWindowView);
        tipsPhotoMenuWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        tipsPhotoMenuWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        tipsPhotoMenuWindow.setFocusable(true);
        tipsPhotoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        tipsPhotoMenuWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_new_goods_details, null), Gravity.BOTTOM, 0, 0);

        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        tipsPhotoMenuWindow.setBackgroundDrawable(dw);

        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                int height = popupWindowView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        tipsPhotoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });

        //设置popupWindow显示时的背景透明度
        backgroundAlpha(0.8f);

        tipsPhotoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        /**
         * 设置popupWindow中控件的点击事件
         */

        ImageView iv_diss = (ImageView) popupWindowView.findViewById(R.id.iv_diss);
        iv_diss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tipsPhotoMenuWindow.dismiss();
            }
        });

        ListView mListView = (ListView) popupWindowView.findViewById(R.id.mListView);
        // The list adapter receives mTipsList itself, which the next load replaces with a new list
        // rather than changing this one.
        MyListviewGoodsTipsAdapter mAdapter = new MyListviewGoodsTipsAdapter(mTipsList, this);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 设置popupWindow显示时的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha runs from 0.0 to 1.0; the popups set 0.8 when shown and 1.0 on dismiss.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 分享商品
     */

    public static void showShare(final Context context, String platformToShare, //分享
                                 boolean showContentEdit) {
        // Static, so it can only use the static share fields written by the last detail load. The
        // callbacks show a toast for success, failure and cancel.
        OnekeyShare oks = new OnekeyShare();

        // Silent mode is the inverse of showContentEdit; every caller here passes true, so the
        // edit page is shown.
        oks.setSilent(!showContentEdit);
        // With a null platform name no platform is set on the share.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare);
        }
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

                platform.getName();
                Log.d("OnlineResultActivity",
                        "onComplete ---->  分享成功");
                Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                platform.isClientValid();

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("OnlineResultActivity",
                        "onError ---->  分享失败"
                                + throwable.getStackTrace().toString());
                Log.d("OnlineResultActivity",
                        "onError ---->  分享失败" + throwable.getMessage());
                Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                throwable.getMessage();
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {

                Log.d("OnlineResultActivity", "onCancel ---->  分享取消");
                Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
            }
        });

        // 分享出去的样式
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        // 关闭SSO授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(shareTitle);
        // 标题的网络链接
        oks.setTitleUrl(shareUrl);
        // The subhead from shareInfo becomes the share text.
        oks.setText(sharedescribe);

        // The first gallery image of the last load, or "" when that gallery was empty.
        oks.setImageUrl(shareimageurl); // 分享的图片
        oks.setUrl(shareUrl); // 分享的链接
        oks.setSite("示例商城");
        oks.setSiteUrl(shareUrl);
        oks.setVenueName("示例商城");

        // Opens the share flow for the chosen platform.
        oks.show(context);
    }

    /**
     * 进度框提示
     */

    public void initProgressDialog() {
        // The dialog is built once with its loading layout and closes only by dismiss, since
        // outside touches are disabled; later calls just show it again.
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
     * tabLayout的下划线与标签等宽
     *
     * @param tabLayout
     */
    public void reflex(final TabLayout tabLayout) {
        // Makes each tab exactly as wide as its text with 10 dp margins on both sides, so the
        // indicator, whose width follows the tab view, matches the text. Posting defers the work
        // until the tabs exist.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    //拿到tabLayout的mTabStrip属性
                    LinearLayout mTabStrip = (LinearLayout) tabLayout.getChildAt(0);
                    // 10 dp converted to pixels for this screen density.
                    int dp10 = MQUtils.dip2px(tabLayout.getContext(), 10);
                    for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                        View tabView = mTabStrip.getChildAt(i);
                        //拿到tabView的mTextView属性
                        Field mTextViewField = tabView.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tabView);
                        tabView.setPadding(0, 0, 0, 0);
                        //因为我想要的效果是   字多宽线就多宽，所以测量mTextView的宽度
                        int width = 0;
                        width = mTextView.getWidth();
                        // Before layout a width of 0 is read, so the text is measured with
                        // unspecified constraints (measure(0, 0)) to get its natural width.
                        if (width == 0) {
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        //设置tab左右间距 注意这里不能使用Padding 因为源码中线的宽度是根据 tabView的宽度来设置的
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                        // Width goes into the layout params and spacing into margins; padding was
                        // cleared above so it does not add to the tab's width.
                        params.width = width;
                        params.leftMargin = dp10;
                        params.rightMargin = dp10;
                        tabView.setLayoutParams(params);

                        tabView.invalidate();
                    }

                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
