/*
 * Runs the app's main screen: a bottom bar of four tabs (home, classify, shopping cart, me) swaps
 * fragments inside fl_container, and the screen also offers a press-back-twice exit and an app
 * update prompt. Startup is a chain of network callbacks. onCreate only requests the image and
 * flag config. That callback saves the values into the "data" preferences and then runs initView,
 * and initView ends by calling getData for the version check. onResume reloads the login state
 * from the same preferences, and the cart and me tabs check it on every click. switchFragment
 * keeps one fragment instance per tab and hides or shows it, tracking the visible one in
 * currentFragment.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.adapter.AppUpdateAdapter;
import com.branenex.globaldadapro.globaldadapro.fragment.ClassifyFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.MeFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.NewShopcarFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.home.NewHomeFragment;
import com.branenex.globaldadapro.globaldadapro.utils.DownLoadService;
import com.branenex.globaldadapro.globaldadapro.utils.ListenerManager;
import com.branenex.globaldadapro.globaldadapro.utils.MyListView;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends FragmentActivity {
    private RadioButton rb_home, rb_classify, rb_shopcar, rb_me;
    private RelativeLayout rl_home, rl_classify, rl_shopcar, rl_me;
    /**
     * One fragment instance is kept per tab for the activity's life. initView may replace the
     * starting tab's instance, and switchFragment then reuses whatever the field holds, so later
     * clicks show the existing fragment instead of adding a new one.
     */
    private NewHomeFragment home = new NewHomeFragment();
    private NewShopcarFragment newShopcarFragment = new NewShopcarFragment();
    private MeFragment me = new MeFragment();
    private ClassifyFragment classify = new ClassifyFragment();
    private FragmentManager fm;
    /**
     * Public and static so code outside this activity can update the cart count badge. It stays
     * null until initView has run, and initView runs only after the config request returns.
     */
    public static TextView tv_shopcarnum;
    /**
     * Assigned in onResume, so it refers to the most recently resumed instance and is null before
     * the first resume.
     */
    public static Activity mMainActivity = null;
    private TextView tv_home, tv_classify, tv_shopcar, tv_me;
    private String login_state; //登录状态  获取到 true 表示登录了，否则没有登陆
    private String userId;
    private String username;
    /**
     * Stays null until initView splits statusBarColor. The catch block in getImgForWeb treats that
     * null as the sign that the tab bar has not been built yet.
     */
    private String[] rgbarr; //截取的rgb
    /**
     * Red, green and blue values separated by commas. getImgForWeb may overwrite it with the
     * server's topRGB before initView splits it, so the server colour is used only when that
     * request parses successfully.
     */
    private String statusBarColor = "28,28,28"; //状态栏颜色
    /**
     * Filled by getData from version_content and shown by the adapter in initPopWindow. It is
     * never cleared, so every getData run appends to it.
     */
    private ArrayList<String> updatetext = new ArrayList<>(); //要更新的内容 列表
    /**
     * Placeholder that is never added to the container. initView replaces it with the starting
     * tab's fragment in the same main-thread call that installs the click listeners. It stays the
     * placeholder only when the tab extra is outside 0 to 2.
     */
    private Fragment currentFragment = new Fragment();
    /**
     * Fixed download location passed to DownLoadService. The version response does not change it.
     */
    private String updateUrl = NetworkConnectionsUtils.HEADER + "app/android/app.apk"; //更新地址
    private AppUpdateAdapter appUpdateAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. The tab bar, fragments and status bar are configured later
        // in initView, which runs from the getImgForWeb callback, so the container stays empty
        // until that request finishes or fails.
        setContentView(R.layout.activity_main);

        getImgForWeb(); //获取图片
    }

    /**
     * 切换Fragment
     *
     * @param to
     */
    private FragmentTransaction switchFragment(Fragment to) {
        // Builds the transaction but does not commit it, so every caller must call commit on the
        // returned value.
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // 先判断是否被add过
        if (!to.isAdded()) {
            // 隐藏当前的Fragment，add下一个到Activity中
            if (currentFragment != null) {
                transaction.hide(currentFragment);

            }
            // The fragment's class name is used as its tag. A fragment not yet added is added here
            // rather than shown, and the previous one is only hidden, never removed.
            transaction.add(R.id.fl_container, to, to.getClass().getName());
        } else {
            // 隐藏当前的Fragment，show下一个
            transaction.hide(currentFragment).show(to);
        }
        // Set before the caller commits, so the next switch hides this fragment even if the
        // transaction has not executed yet.
        currentFragment = to;
        return transaction;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainActivity.mMainActivity = this;
        // Preferences are read again on every resume. After LoginActivity stores login_state and
        // the user comes back, the cart and me tabs open without restarting this activity.
        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
        login_state = sharedata.getString("login_state", null);
        userId = sharedata.getString("userId", null);
        username = sharedata.getString("userName", null);
    }


    /**
     * Must run once on the main thread, after statusBarColor holds its final value. It finds each
     * tab's three views, installs identical click handlers on all of them, shows the tab chosen by
     * the intent, and finally starts the version check.
     */
    public void initView() {
        // For example "28,28,28" becomes three parts. Each part goes through Integer.valueOf into
        // Color.argb(255, 28, 28, 28). The string needs exactly three numeric parts, otherwise the
        // array index or Integer.valueOf throws when the status bar is set.
        rgbarr = statusBarColor.split(",");

        rl_home = (RelativeLayout) findViewById(R.id.rl_home);
        rb_home = (RadioButton) findViewById(R.id.rb_home);
        tv_home = (TextView) findViewById(R.id.tv_home);
        // Each tab responds to clicks on its layout, its radio button and its label with identical
        // handlers, so a change to one tab's behaviour has to be made in all three places.
        rl_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radio button's selected flag holds the tab state. If the tab is inactive,
                // the click switches fragments and restyles all four labels (active #1c1c1c,
                // others #666666). If home is already active, the click sends the ListenerManager
                // broadcast instead.
                if (!rb_home.isSelected()) {
                    switchFragment(home).commit();
                    rb_home.setSelected(true);
                    tv_home.setTextColor(Color.parseColor("#1c1c1c"));
                    rb_classify.setSelected(false);
                    tv_classify.setTextColor(Color.parseColor("#666666"));
                    rb_shopcar.setSelected(false);
                    tv_shopcar.setTextColor(Color.parseColor("#666666"));
                    rb_me.setSelected(false);
                    tv_me.setTextColor(Color.parseColor("#666666"));

                    // Home, cart and me set the status bar to the colour from rgbarr with the flag
                    // true. Classify uses plain white with false, so moving to or from classify
                    // changes the status bar style.
                    StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                } else {
                    ListenerManager.getInstance().sendBroadCast();
                }
            }
        });
        // Same behaviour as the layout handler above, for taps landing on the radio button itself.
        rb_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rb_home.isSelected()) {
                    switchFragment(home).commit();
                    rb_home.setSelected(true);
                    tv_home.setTextColor(Color.parseColor("#1c1c1c"));
                    rb_classify.setSelected(false);
                    tv_classify.setTextColor(Color.parseColor("#666666"));
                    rb_shopcar.setSelected(false);
                    tv_shopcar.setTextColor(Color.parseColor("#666666"));
                    rb_me.setSelected(false);
                    tv_me.setTextColor(Color.parseColor("#666666"));

                    StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                } else {
                    ListenerManager.getInstance().sendBroadCast();
                }
            }
        });
        // Same behaviour again for taps on the label.
        tv_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rb_home.isSelected()) {
                    switchFragment(home).commit();
                    rb_home.setSelected(true);
                    tv_home.setTextColor(Color.parseColor("#1c1c1c"));
                    rb_classify.setSelected(false);
                    tv_classify.setTextColor(Color.parseColor("#666666"));
                    rb_shopcar.setSelected(false);
                    tv_shopcar.setTextColor(Color.parseColor("#666666"));
                    rb_me.setSelected(false);
                    tv_me.setTextColor(Color.parseColor("#666666"));

                    StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                } else {
                    ListenerManager.getInstance().sendBroadCast();
                }
            }
        });

        rl_classify = (RelativeLayout) findViewById(R.id.rl_classify);
        rb_classify = (RadioButton) findViewById(R.id.rb_classify);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        rl_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other tabs, classify has no else branch, so tapping it while it is
                // already active does nothing.
                if (!rb_classify.isSelected()) {
                    switchFragment(classify).commit();
                    rb_home.setSelected(false);
                    tv_home.setTextColor(Color.parseColor("#666666"));
                    rb_classify.setSelected(true);
                    tv_classify.setTextColor(Color.parseColor("#1c1c1c"));
                    rb_shopcar.setSelected(false);
                    tv_shopcar.setTextColor(Color.parseColor("#666666"));
                    rb_me.setSelected(false);
                    tv_me.setTextColor(Color.parseColor("#666666"));

                    StatusBarUtil.initWindow(MainActivity.this, Color.parseColor("#ffffff"), false);
                }
            }
        });
        rb_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rb_classify.isSelected()) {
                    switchFragment(classify).commit();
                    rb_home.setSelected(false);
                    tv_home.setTextColor(Color.parseColor("#666666"));
                    rb_classify.setSelected(true);
                    tv_classify.setTextColor(Color.parseColor("#1c1c1c"));
                    rb_shopcar.setSelected(false);
                    tv_shopcar.setTextColor(Color.parseColor("#666666"));
                    rb_me.setSelected(false);
                    tv_me.setTextColor(Color.parseColor("#666666"));

                    StatusBarUtil.initWindow(MainActivity.this, Color.parseColor("#ffffff"), false);
                }
            }
        });
        tv_classify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rb_classify.isSelected()) {
                    switchFragment(classify).commit();
                    rb_home.setSelected(false);
                    tv_home.setTextColor(Color.parseColor("#666666"));
                    rb_classify.setSelected(true);
                    tv_classify.setTextColor(Color.parseColor("#1c1c1c"));
                    rb_shopcar.setSelected(false);
                    tv_shopcar.setTextColor(Color.parseColor("#666666"));
                    rb_me.setSelected(false);
                    tv_me.setTextColor(Color.parseColor("#666666"));

                    StatusBarUtil.initWindow(MainActivity.this, Color.parseColor("#ffffff"), false);
                }
            }
        });


        rl_shopcar = (RelativeLayout) findViewById(R.id.rl_shopcar);
        rb_shopcar = (RadioButton) findViewById(R.id.rb_shopcar);
        tv_shopcar = (TextView) findViewById(R.id.tv_shopcar);
        rl_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart opens only when login_state is exactly "true". A null or any other
                // value opens LoginActivity and leaves the current tab and its styling unchanged.
                if ("true".equals(login_state)) {
                    if (!rb_shopcar.isSelected()) {
                        switchFragment(newShopcarFragment).commit();
                        rb_home.setSelected(false);
                        tv_home.setTextColor(Color.parseColor("#666666"));
                        rb_classify.setSelected(false);
                        tv_classify.setTextColor(Color.parseColor("#666666"));
                        rb_shopcar.setSelected(true);
                        tv_shopcar.setTextColor(Color.parseColor("#1c1c1c"));
                        rb_me.setSelected(false);
                        tv_me.setTextColor(Color.parseColor("#666666"));

                        StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                    } else {
                        // A repeat tap on the active cart tab sends the same broadcast as a repeat
                        // tap on home.
                        ListenerManager.getInstance().sendBroadCast();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        rb_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("true".equals(login_state)) {
                    if (!rb_shopcar.isSelected()) {
                        switchFragment(newShopcarFragment).commit();
                        rb_home.setSelected(false);
                        tv_home.setTextColor(Color.parseColor("#666666"));
                        rb_classify.setSelected(false);
                        tv_classify.setTextColor(Color.parseColor("#666666"));
                        rb_shopcar.setSelected(true);
                        tv_shopcar.setTextColor(Color.parseColor("#1c1c1c"));
                        rb_me.setSelected(false);
                        tv_me.setTextColor(Color.parseColor("#666666"));

                        StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                    } else {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        tv_shopcar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("true".equals(login_state)) {
                    if (!rb_shopcar.isSelected()) {
                        switchFragment(newShopcarFragment).commit();
                        rb_home.setSelected(false);
                        tv_home.setTextColor(Color.parseColor("#666666"));
                        rb_classify.setSelected(false);
                        tv_classify.setTextColor(Color.parseColor("#666666"));
                        rb_shopcar.setSelected(true);
                        tv_shopcar.setTextColor(Color.parseColor("#1c1c1c"));
                        rb_me.setSelected(false);
                        tv_me.setTextColor(Color.parseColor("#666666"));

                        StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                    } else {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        // The cart count label is looked up here and stored in the static field so other classes
        // can change it.
        tv_shopcarnum = (TextView) findViewById(R.id.tv_shopcarnum);

        rl_me = (RelativeLayout) findViewById(R.id.rl_me);
        rb_me = (RadioButton) findViewById(R.id.rb_me);
        tv_me = (TextView) findViewById(R.id.tv_me);
        rl_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same login gate as the cart. The me fragment is shown only through these gated
                // handlers, so it never appears while the stored login_state is anything other
                // than "true".
                if ("true".equals(login_state)) {
                    if (!rb_me.isSelected()) {
                        switchFragment(me).commit();
                        rb_home.setSelected(false);
                        tv_home.setTextColor(Color.parseColor("#666666"));
                        rb_classify.setSelected(false);
                        tv_classify.setTextColor(Color.parseColor("#666666"));
                        rb_shopcar.setSelected(false);
                        tv_shopcar.setTextColor(Color.parseColor("#666666"));
                        rb_me.setSelected(true);
                        tv_me.setTextColor(Color.parseColor("#1c1c1c"));

                        StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                    } else {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        rb_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("true".equals(login_state)) {
                    if (!rb_me.isSelected()) {
                        switchFragment(me).commit();
                        rb_home.setSelected(false);
                        tv_home.setTextColor(Color.parseColor("#666666"));
                        rb_classify.setSelected(false);
                        tv_classify.setTextColor(Color.parseColor("#666666"));
                        rb_shopcar.setSelected(false);
                        tv_shopcar.setTextColor(Color.parseColor("#666666"));
                        rb_me.setSelected(true);
                        tv_me.setTextColor(Color.parseColor("#1c1c1c"));

                        StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                    } else {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });
        tv_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("true".equals(login_state)) {
                    if (!rb_me.isSelected()) {
                        switchFragment(me).commit();
                        rb_home.setSelected(false);
                        tv_home.setTextColor(Color.parseColor("#666666"));
                        rb_classify.setSelected(false);
                        tv_classify.setTextColor(Color.parseColor("#666666"));
                        rb_shopcar.setSelected(false);
                        tv_shopcar.setTextColor(Color.parseColor("#666666"));
                        rb_me.setSelected(true);
                        tv_me.setTextColor(Color.parseColor("#1c1c1c"));

                        StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
                    } else {
                        ListenerManager.getInstance().sendBroadCast();
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        //根据传入的tab决定默认显示项
        int tab = getIntent().getIntExtra("tab", 0);

        // The tab extra picks the starting screen: 0 or missing shows home, 1 shows classify, 2
        // shows the cart. Any other value leaves the container empty and all labels in their
        // layout state.
        if (tab == 0) {
            // A fresh instance replaces the field before it is added with replace and no tag.
            // Later switchFragment calls find it already added and just show it.
            home = new NewHomeFragment();
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_container, home);
            currentFragment = home;
            ft.commit();

            rb_home.setSelected(true);
            tv_home.setTextColor(Color.parseColor("#1c1c1c"));
            rb_classify.setSelected(false);
            tv_classify.setTextColor(Color.parseColor("#666666"));
            rb_shopcar.setSelected(false);
            tv_shopcar.setTextColor(Color.parseColor("#666666"));
            rb_me.setSelected(false);
            tv_me.setTextColor(Color.parseColor("#666666"));

            StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
        }
        else if (tab == 1) {
            classify = new ClassifyFragment();
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_container, classify);
            currentFragment = classify;
            ft.commit();

            rb_home.setSelected(false);
            tv_home.setTextColor(Color.parseColor("#666666"));
            rb_classify.setSelected(true);
            tv_classify.setTextColor(Color.parseColor("#1c1c1c"));
            rb_shopcar.setSelected(false);
            tv_shopcar.setTextColor(Color.parseColor("#666666"));
            rb_me.setSelected(false);
            tv_me.setTextColor(Color.parseColor("#666666"));

            StatusBarUtil.initWindow(MainActivity.this, Color.parseColor("#ffffff"), false);
        }
        else if (tab == 2) {
            // This branch does not check login_state, so an intent with tab 2 shows the cart
            // whatever the stored login state is.
            newShopcarFragment = new NewShopcarFragment();
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_container, newShopcarFragment);
            currentFragment = newShopcarFragment;
            ft.commit();

            rb_home.setSelected(false);
            tv_home.setTextColor(Color.parseColor("#666666"));
            rb_classify.setSelected(false);
            tv_classify.setTextColor(Color.parseColor("#666666"));
            rb_shopcar.setSelected(true);
            tv_shopcar.setTextColor(Color.parseColor("#1c1c1c"));
            rb_me.setSelected(false);
            tv_me.setTextColor(Color.parseColor("#666666"));

            StatusBarUtil.initWindow(MainActivity.this, Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]), Integer.valueOf(rgbarr[2])), true); //状态栏颜色
        }

        // The version check starts only at the end of initView, after the config request has
        // completed and the tab bar exists.
        getData();
    }

    //再按一次退出程序的实现
    private static Boolean isExit = false;


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and false is returned for every key, so the activity's
        // default key handling is skipped. The back key is handled only through exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        return false;
    }


    /**
     * isExit is static, so the two-press window is shared by all instances, and a Timer thread
     * clears it 2000 ms after the first press. For example, back at 0 s shows the toast; back
     * again at 1.5 s finishes and exits; back at 2.5 s would instead just show the toast again.
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键则启动定时器取消掉刚才执行的任务

        } else {
            finish();
            // System.exit then ends the whole process, not just this activity.
            System.exit(0);
        }
    }

    /**
     * 从服务器获取图片
     */
    public void getImgForWeb() {
        // Both callbacks have to lead to initView, because nothing else builds the tab bar.
        // onError goes straight there with the default colour, while onResponse first parses and
        // saves the server values.
        OkHttpUtils.post().url(NetworkConnectionsUtils.getGoodsImg).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(MainActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
                initView(); //没有图片也初始化控件
            }

            @Override
            public void onResponse(String response) {
                // When the response is null, nothing in this block runs, including initView.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // org.json getString throws for a missing key, so every field read here
                        // must be present. Otherwise the block jumps to the catch and nothing is
                        // saved. topRGB is the only field checked before reading.
                        String advance_mark = obj.getString("advance_mark"); //预付标识
                        String cash_mark = obj.getString("cash_mark");  //现付标识
                        String outStock = obj.getString("lick_mark");  //缺货标识
                        String selfSupport = obj.getString("selfSupport"); //自营
                        String exemptionIcon = obj.getString("exemptionIcon"); //直邮
                        String newIcon = obj.getString("newIcon"); //新品标记
                        String hotIcon = obj.getString("hotMark"); //热销标记
                        String gLImg = obj.getString("GLImg");
                        String glhw = obj.getString("GLHW");
                        String noticeImg = obj.getString("noticeImg"); //滚动公告图片
                        // If topRGB is absent, JSON null, empty, or the literal text "null", the
                        // colour falls back to 28,28,28. Any other string, for example
                        // "255,102,0", is used unchanged and must be three numbers separated by
                        // commas, as initView expects.
                        if (!obj.isNull("topRGB")) {
                            statusBarColor = obj.getString("topRGB"); //返回一个包含red，green，blue的rgb字符串
                            if ("".equals(statusBarColor) || "null".equals(statusBarColor) || statusBarColor == null) {
                                statusBarColor = "28,28,28";
                            }
                        } else {
                            statusBarColor = "28,28,28";
                        }

                        String domesticIcon = obj.getString("domesticIcon"); //国内服务
                        String onSaleIcon = obj.getString("onSaleIcon"); //特价
                        String discountIcon = obj.getString("discountIcon");
                        String killtimeIcon = obj.getString("indexDiscount"); //限时抢标记
                        String bSSuperscript = obj.getString("BSSuperscript"); //保税角标
                        String zYSuperscript = obj.getString("ZYSuperscript"); //自营角标
                        String bSDelivery = obj.getString("BSDelivery");  //保税商品标签
                        String bSFast = obj.getString("BSFast"); //保税现货
                        String zYDelivery = obj.getString("ZYDelivery"); //自营国内服务 商品标签
                        String cartCash = obj.getString("cartCash"); //现货购物车
                        String cartAdvance = obj.getString("cartAdvance"); //预付购物车
                        String certifiedMark = obj.getString("certifiedMark"); //认证标签
                        String originPrice = obj.getString("originPrice"); //原价标记

                        //存储数据
                        SharedPreferences sharedata = getSharedPreferences("data", MODE_PRIVATE);
                        // Several server keys are saved under other names: lick_mark as outStock,
                        // hotMark as hotIcon, indexDiscount as killtimeIcon and topRGB as
                        // topColor. Code reading these preferences must use the saved names.
                        SharedPreferences.Editor editor = sharedata.edit();
                        editor.putString("advance_mark", advance_mark);
                        editor.putString("cash_mark", cash_mark);
                        editor.putString("outStock", outStock);
                        editor.putString("selfSupport", selfSupport);
                        editor.putString("exemptionIcon", exemptionIcon);
                        editor.putString("newIcon", newIcon);
                        editor.putString("gLImg", gLImg);
                        editor.putString("glhw", glhw);
                        editor.putString("noticeImg", noticeImg);
                        editor.putString("hotIcon", hotIcon);
                        editor.putString("topColor", statusBarColor);

                        editor.putString("domesticIcon", domesticIcon);
                        editor.putString("onSaleIcon", onSaleIcon);
                        editor.putString("discountIcon", discountIcon);
                        editor.putString("killtimeIcon", killtimeIcon); //限时购标记

                        editor.putString("bSSuperscript", bSSuperscript);
                        editor.putString("zYSuperscript", zYSuperscript);
                        editor.putString("bSDelivery", bSDelivery);
                        editor.putString("bSFast", bSFast); //保税现货的标签
                        editor.putString("zYDelivery", zYDelivery);

                        editor.putString("cartCash", cartCash);
                        editor.putString("cartAdvance", cartAdvance);

                        editor.putString("certifiedMark", certifiedMark);
                        editor.putString("originPrice", originPrice);
                        // commit writes synchronously, so all values are stored before initView
                        // runs on the next line.
                        editor.commit();

                        initView(); //获取图片后初始化控件

                    } catch (Exception e) {
                        // An exception thrown inside initView also lands here. rgbarr is already
                        // set by its first line, so initView is not run a second time. rgbarr is
                        // still null only when parsing failed before initView was reached.
                        e.printStackTrace();
                        Toast.makeText(MainActivity.this, "服务器异常！", Toast.LENGTH_SHORT).show();
                        if (rgbarr == null) {
                            initView(); //数据不全时控件尚未初始化
                        }
                    }
                }

            }
        });
    }

    /**
     * 检查版本更新
     */
    public void getData() {
        // Posts to the update endpoint. The dialog appears only when the server's
        // version_android_code is greater than the installed versionCode.
        OkHttpUtils.post().url(NetworkConnectionsUtils.appUpdate).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(MainActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject objReponse = new JSONObject(response);
                        JSONObject objversionInfo = objReponse.getJSONObject("versionInfo");
                        String webversion_code = objversionInfo.getString("version_android_code"); //当前来自于服务器版本号
                        JSONArray version_content = objversionInfo.getJSONArray("version_content"); //获取数组
                        // Lines are appended in server order without clearing the list, and they
                        // become the rows of the update dialog.
                        for (int i = 0; i < version_content.length(); i++) {
                            updatetext.add(version_content.getString(i)); //把要更新的内容 添加到列表
                        }

                        if (webversion_code != null) {
                            // Example: installed 12 with server "13" shows the dialog, while
                            // server "12" does not. A non-numeric code throws
                            // NumberFormatException, which the catch below only prints, as it does
                            // any JSON error, so no toast is shown.
                            if (getVersionCode() < Integer.valueOf(webversion_code)) {
                                //提示更新
                                initPopWindow();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The dialog cannot be dismissed by the back key or an outside tap. iv_del closes it without
     * downloading, and iv_btn closes it only once both permissions are held.
     */
    public void initPopWindow() {
        final Dialog dialog = new Dialog(this, R.style.load_dialog);
        View view = View.inflate(this, R.layout.app_update_dialog, null);
        dialog.setCanceledOnTouchOutside(false); // 点击Dialog外部区域不关闭Dialog
        dialog.setCancelable(false);
        dialog.setContentView(view);

        //按键绑定
        ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        //布局绑定
        MyListView mylistview = (MyListView) view.findViewById(R.id.mylistview);
        // The adapter receives the shared updatetext list, so the rows are whatever getData has
        // gathered up to now.
        appUpdateAdapter = new AppUpdateAdapter(updatetext, this);
        mylistview.setAdapter(appUpdateAdapter);

        //按键绑定
        ImageView iv_btn = (ImageView) view.findViewById(R.id.iv_btn);
        iv_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the storage write and phone state permissions are needed. If either is
                // missing, both are requested, and the download then starts from permissionGranted
                // with the same steps as this branch.
                if (PermissionsUtil.hasPermission(MainActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"})) {
                    dialog.dismiss();
                    Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                    // The service receives the fixed updateUrl under the "downloadurl" extra and
                    // shows a start toast. The dialog is dismissed before the service starts.
                    intent.putExtra("downloadurl", updateUrl);
                    Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
                    startService(intent);
                } else {
                    PermissionsUtil.requestPermission(MainActivity.this, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            dialog.dismiss();
                            Intent intent = new Intent(MainActivity.this, DownLoadService.class);
                            intent.putExtra("downloadurl", updateUrl);
                            Toast.makeText(MainActivity.this, "开始下载", Toast.LENGTH_SHORT).show();
                            startService(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            // On denial the dialog stays open, so the user can tap the download
                            // button again or close the dialog with iv_del.
                            Toast.makeText(MainActivity.this, "有必要权限未授权，无法进行更新！", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"});
                }
            }
        });

        dialog.show();
    }

    /**
     * @return 当前应用的版本号
     */
    private int getVersionCode() {
        // Stays 0 if the package lookup fails. Any positive server version then counts as newer,
        // and the update dialog is shown.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


}
