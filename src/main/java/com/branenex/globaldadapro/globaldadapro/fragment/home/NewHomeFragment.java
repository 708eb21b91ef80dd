/*
 * Builds the home screen: a header tinted from a stored RGB string, with a service-phone button, a
 * search bar and a message badge, above a tab strip and pager whose first tab is a native home
 * page and whose other tabs are web pages. initView inflates and wires the views and fetches
 * search data. Each onResume re-reads the login fields from the "data" preferences and calls
 * getDataForWeb. That response fills the badge, the search hint and the static tel and keywords
 * fields; the first response also builds the tab adapter. When the response carries ads and
 * isToday allows it, a looping ad carousel dialog is shown; isToday's timestamp lives in a
 * separate "myapp" preferences file.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.home;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.activity.HomeMessageActivity;
import com.branenex.globaldadapro.globaldadapro.activity.LoginActivity;
import com.branenex.globaldadapro.globaldadapro.activity.NewHomeSearchActivity;
import com.branenex.globaldadapro.globaldadapro.activity.webview.CurrencyWebViewActivity;
import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;
import com.branenex.globaldadapro.globaldadapro.utils.DisplayUtil;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.MyJsonParsersUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionListener;
import com.branenex.globaldadapro.globaldadapro.utils.granter.PermissionsUtil;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.IndicatorViewPager;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.ScrollIndicatorView;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.slidebar.ColorBar;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView creates the views that the getDataForWeb callback later writes into, such as
 * tv_searchtext, tv_messagenum, siv_home_indicator and vp_home. The callback therefore relies on
 * initView having run before any response arrives.
 */
public class NewHomeFragment extends BaseDiscoverFragment {
    private ScrollIndicatorView siv_home_indicator;
    private IndicatorViewPager indicatorViewPager;
    private String[] tipArr;
    private String[] rgbarr;

    /**
     * sharedata is the "data" file, holding the splash image, jump and share settings, the header
     * colour and the login fields. sp is the "myapp" file, which holds only the timestamp used by
     * isToday. editor is created in isToday and then used by saveMsg.
     */
    private SharedPreferences sharedata, sp;
    private SharedPreferences.Editor editor;
    private String login_state;
    private TextView tv_searchtext;
    private TextView tv_messagenum;
    /**
     * Overwritten from the "keywords" field of every home response. Until the first response
     * arrives it is null.
     */
    public static String keywords;
    /**
     * Empty until the first home response sets it from ServiceTelephone, so a dial before that
     * opens the dialer with a bare "tel:" URI.
     */
    public static String tel = "";
    /**
     * True from onResume until onPause. It is set before super.onResume and cleared before
     * super.onPause.
     */
    public static boolean isForeground = false;
    private String userId, userName;
    private String version;
    private String app_start_img;
    private Dialog loadbar;
    private String jump_url;
    private String jump_title;
    private String share;
    private String shareIcon;
    private String shareTitle;
    private String shareSubhead;
    private String jumpisGradient;
    private String jumprgb;
    private String statusBarColor;
    private PopupWindow photoMenuWindow;
    /**
     * homeFragment is created once and reused for tab 0. homeH5Fragment is replaced every time a
     * web tab fragment is built, so it only refers to the most recent one.
     */
    private TopHomeFragment homeFragment;
    private HomeH5Fragment homeH5Fragment;
    private HashMap<String, String> userMap;
    /**
     * Holds one map per top_nav entry, with the keys title, URL, isGradient and rgb. Entry k
     * belongs to tab k+1, because tab 0 is the fixed home tab.
     */
    private ArrayList<HashMap<String, String>> tipList;
    private HashMap<String, String> tipMap;

    @Override
    public View initView() {
        View view = View.inflate(mActivity, R.layout.new_fragment_home, null);
        // Every value below is read once, when the view is created. Of these, only the login
        // fields are read again, in onResume.
        sharedata = mActivity.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        sp = mActivity.getSharedPreferences("myapp",
                Context.MODE_PRIVATE);

        app_start_img = sharedata.getString("app_start_img", null);
        jump_url = sharedata.getString("jump_url", null);
        jump_title = sharedata.getString("jump_title", null);
        share = sharedata.getString("share", null);
        shareIcon = sharedata.getString("shareIcon", null);
        shareTitle = sharedata.getString("shareTitle", null);
        shareSubhead = sharedata.getString("shareSubhead", null);
        jumpisGradient = sharedata.getString("isGradient", null);
        jumprgb = sharedata.getString("rgb", null);
        // The default is used when no topColor is stored. The value must be three comma-separated
        // integers, because it is split and parsed below without any length check.
        statusBarColor = sharedata.getString("topColor", "255,67,97");

        ImageView iv_service = view.findViewById(R.id.iv_service);
        iv_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If CALL_PHONE is already granted, the dialer opens straight away. Otherwise the
                // permission is requested: granting it opens the same dial intent, and denying it
                // only shows a toast.
                if (PermissionsUtil.hasPermission(mActivity, new String[]{Manifest.permission.CALL_PHONE})) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + tel));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(mActivity, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }
            }
        });
        // For example, "255,67,97" splits into ["255","67","97"], giving the opaque colour
        // argb(255,255,67,97). The same array also tints the indicator strip further down.
        rgbarr = statusBarColor.split(",");
        RelativeLayout rl_index = view.findViewById(R.id.rl_index);
        rl_index.setBackgroundColor(Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]),
                Integer.valueOf(rgbarr[2])));
        RelativeLayout rl_search = view.findViewById(R.id.rl_search);
        tv_searchtext = view.findViewById(R.id.tv_searchtext);
        rl_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mActivity, NewHomeSearchActivity.class);
                startActivity(intent);
            }
        });
        FrameLayout fl_message = view.findViewById(R.id.fl_message);
        tv_messagenum=view.findViewById(R.id.tv_messagenum);
        fl_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login_state is refreshed in onResume and compared with the string "true". Any
                // other value, including null, sends the user to LoginActivity instead.
                if ("true".equals(login_state)) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, HomeMessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, LoginActivity.class);
                    mActivity.startActivity(intent);
                }
            }
        });

        siv_home_indicator = view.findViewById(R.id.siv_home_indicator);
        siv_home_indicator.setBackgroundColor(Color.argb(255, Integer.valueOf(rgbarr[0]), Integer.valueOf(rgbarr[1]),
                Integer.valueOf(rgbarr[2])));
        vp_home = view.findViewById(R.id.vp_home);
        // mList is kept if it already exists. The carousel adapter appends every ImageView it
        // creates to this list.
        if (mList == null) {
            mList = new ArrayList<>();
        }
        // The search request is started here, once per view creation, while the home data request
        // waits for onResume.
        getsearchJson();
        sendForWeb();
        return view;
    }

    /**
     * index is the last selected carousel page, which can be a very large number. preIndex is the
     * dot index currently marked as selected, starting at dot 0.
     */
    private int index = 0;
    private int preIndex = 0;
    /**
     * Set to false while a finger is down or moving on the carousel, and back to true on any other
     * touch action.
     */
    private boolean isContinue = true;
    private ViewPager vp_home;
    private ViewPager viewpager;
    private DisplayImageOptions displayImageOptions;
    private HashMap<String, String> imageIds;
    private ArrayList<HashMap<String, String>> imageList;
    private List<ImageView> mList;
    /**
     * A value of 1 means the tab pager has not been built yet. The first successful response sets
     * it to 2, and later resumes then refresh data only.
     */
    private int isData = 1;

    @Override
    public void onResume() {
        isForeground = true;
        super.onResume();
        // The user fields are re-read on every resume, so a login or logout in another screen is
        // picked up before the next request. userId in particular feeds the URLs built in the
        // response.
        JpushRegisterUtils.registerMessageReceiver(mActivity);
        userId = sharedata.getString("userId", null);
        userName = sharedata.getString("userName", null);
        login_state = sharedata.getString("login_state", null);
        getDataForWeb(isData);
    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
    }

    public void getDataForWeb(int isD) {

        // Requests homeTopData with no parameters. Errors only show a network toast, and responses
        // are handled on the callback below.
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.homeTopData, null, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                Toast.makeText(mActivity, "网络异常！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onMyResponse(String response) {
                // Any missing key or non-numeric message count throws inside the try block. The
                // catch then shows the server-error toast, and every step after the failing line
                // is skipped.
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);

                        String messageNum = obj.getString("message");
                        tel = obj.getString("ServiceTelephone");
                        // Persists the service number under "tel" in the "data" file, alongside
                        // the in-memory static copy.
                        SharedPreferences.Editor sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                        sharedata.putString("tel", tel);
                        sharedata.commit();
                        keywords = obj.getString("keywords");

                        // userMap is rebuilt only when userInfo is present and not JSON null.
                        // Otherwise it keeps whatever a previous response left in it.
                        if (!obj.isNull("userInfo")) {
                            userMap = new HashMap<>();
                            JSONObject userInfoObj = obj.getJSONObject("userInfo");
                            userMap.put("realName", userInfoObj.getString("user_real_name"));
                            userMap.put("nickName", userInfoObj.getString("user_name"));
                            userMap.put("userPhone", userInfoObj.getString("mobile_phone"));
                            userMap.put("userEmail", userInfoObj.getString("email"));
                            // The stored head_img is prefixed with HEADER to make a full image
                            // URL.
                            userMap.put("head_img", NetworkConnectionsUtils.HEADER + userInfoObj.getString("head_img"));
                            userMap.put("sex", userInfoObj.getString("sex"));
                            userMap.put("is_agency", userInfoObj.getString("is_agency"));
                            userMap.put("deadline_date", userInfoObj.getString("deadline_date"));
                        }
                        // org.json's getString returns the text "null" for a JSON null, so that
                        // text is treated the same as a missing keyword and leaves the hint empty.
                        if (keywords == null || "null".equals(keywords)) {
                            tv_searchtext.setText("");
                        } else {
                            tv_searchtext.setText(keywords);
                        }
                        // The badge follows the count: "0" hides it. "150" shows "99+" and "12"
                        // shows "12", both wrapped to the text with 6px side padding. "5" shows
                        // "5" in a fixed 35x35 pixel box with no padding. A count that is not
                        // numeric throws NumberFormatException, which the outer catch handles.
                        if ("0".equals(messageNum)) {
                            tv_messagenum.setVisibility(View.GONE);
                        } else {
                            if (Integer.valueOf(messageNum) > 99) {
                                FrameLayout.LayoutParams
                                        linearParams = (FrameLayout.LayoutParams) tv_messagenum.getLayoutParams();
                                linearParams.width=FrameLayout.LayoutParams.WRAP_CONTENT;
                                linearParams.height=FrameLayout.LayoutParams.WRAP_CONTENT;
                                tv_messagenum.setPadding(6,0,6,0);
                                tv_messagenum.setLayoutParams(linearParams);
                                tv_messagenum.setText("99+");
                            } else if (Integer.valueOf(messageNum) > 9) {
                                FrameLayout.LayoutParams
                                        linearParams = (FrameLayout.LayoutParams) tv_messagenum.getLayoutParams();
                                linearParams.width=FrameLayout.LayoutParams.WRAP_CONTENT;
                                linearParams.height=FrameLayout.LayoutParams.WRAP_CONTENT;
                                tv_messagenum.setPadding(6,0,6,0);
                                tv_messagenum.setLayoutParams(linearParams);
                                tv_messagenum.setText(messageNum);
                            } else {
                                FrameLayout.LayoutParams
                                        linearParams = (FrameLayout.LayoutParams) tv_messagenum.getLayoutParams();
                                linearParams.width=35;
                                linearParams.height=35;
                                tv_messagenum.setPadding(0,0,0,0);
                                tv_messagenum.setLayoutParams(linearParams);
                                tv_messagenum.setText(messageNum);
                            }
                            tv_messagenum.setVisibility(View.VISIBLE);
                        }

                        JSONArray topNavArr = obj.getJSONArray("top_nav");

                        tipList = new ArrayList<>();
                        // The title array is one entry longer than top_nav, because slot 0 holds
                        // the fixed home title. With three nav entries, for example, tipArr has
                        // four titles and tipList has three maps.
                        tipArr = new String[topNavArr.length() + 1];
                        tipArr[0] = "首页";
                        for (int i = 0; i < topNavArr.length(); i++) {
                            JSONObject topNavObj = topNavArr.getJSONObject(i);
                            tipArr[i + 1] = topNavObj.getString("title");
                            tipMap = new HashMap<>();
                            tipMap.put("title", topNavObj.getString("title"));
                            // Each tab URL gets the current userId appended as a query parameter,
                            // which assumes the server URL already contains a query string.
                            tipMap.put("URL", topNavObj.getString("url") + "&user_id=" + userId);
                            tipMap.put("isGradient", topNavObj.getString("isGradient"));
                            tipMap.put("rgb", topNavObj.getString("rgb"));
                            tipList.add(tipMap);
                        }

                        // The indicator and adapter are set up only on the first response. After
                        // that, later calls rebuild tipArr and tipList but leave the existing
                        // adapter in place.
                        if (isD == 1) {
                            isData = 2;
                            float unSelectSize = 14;
                            // Selected titles are drawn 1.2 times larger, so 14 grows to 16.8.
                            // Selected text is white and unselected text is grey.
                            float selectSize = unSelectSize * 1.2f;
                            siv_home_indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#ffffff"), Color.parseColor("#a7a7a7")).setSize(selectSize, unSelectSize));
                            siv_home_indicator.setScrollBar(new ColorBar(mActivity, Color.parseColor("#ffffff"), 3));
                            // With n nav entries there are n+1 pages. A limit of n keeps every
                            // other page alive from any position, so web tabs are not reloaded
                            // when the user swipes between them.
                            vp_home.setOffscreenPageLimit(tipList.size());
                            indicatorViewPager = new IndicatorViewPager(siv_home_indicator, vp_home);
                            indicatorViewPager.setAdapter(new IndicatorViewPagerAdapter(getFragmentManager(), tipArr, tipList));
                        }

                        JSONArray adArr = obj.getJSONArray("ad");
                        // imageList is rebuilt from "ad" on every response. Each image path gets
                        // the HEADER prefix, and each link URL gets the userId appended.
                        imageList = new ArrayList<>();
                        for (int i = 0; i < adArr.length(); i++) {
                            JSONObject adObj = adArr.getJSONObject(i);
                            imageIds = new HashMap<>();
                            imageIds.put("img", NetworkConnectionsUtils.HEADER + adObj.getString("imageURL"));
                            imageIds.put("title", adObj.getString("title"));
                            imageIds.put("url", adObj.getString("url") + "&user_id=" + userId);
                            imageIds.put("isGradient", adObj.getString("isGradient"));
                            imageIds.put("rgb", adObj.getString("rgb"));
                            imageList.add(imageIds);
                        }

                        // The carousel is shown only when there is at least one ad, which the
                        // modulo arithmetic in the carousel adapter depends on. isToday is called
                        // only inside this branch, so its stored timestamp is updated only when
                        // there are ads.
                        if (imageList != null && imageList.size() > 0) {
                            if (isToday()) {
                                initPopAdvertisement();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 底部弹窗
     */
    public void initHelptypePopupWindow() {
        // Builds a focusable bottom sheet on a transparent background, shows it at the bottom of
        // the screen and wires its three actions. The window is dimmed while the sheet is open.
        View popupWindowView = mActivity.getLayoutInflater().inflate(R.layout.choosehelptype_pop, null);
        photoMenuWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final View parentView = mActivity.getLayoutInflater().inflate(R.layout.activity_settlement, null);
        photoMenuWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        photoMenuWindow.setContentView(popupWindowView);
        photoMenuWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        photoMenuWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 激活点击事件
        photoMenuWindow.setFocusable(true);

        // 设置动画
        photoMenuWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        photoMenuWindow.setBackgroundDrawable(dw);

        // A touch that ends above the top edge of pop_layout dismisses the sheet. The listener
        // returns true, so it consumes every touch on the root view.
        popupWindowView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = popupWindowView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        photoMenuWindow.dismiss();
                    }
                }
                return true;
            }
        });
        // The window is dimmed to 0.8 alpha while the sheet is open. The dismiss listener restores
        // it to 1, so every path that closes the sheet also restores the brightness.
        backgroundAlpha(0.8f);

        // 窗口关闭，让背景透明度增加
        photoMenuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                backgroundAlpha(1f);
            }
        });

        TextView tv_tel = (TextView) popupWindowView.findViewById(R.id.tv_tel);
        TextView tv_talk = (TextView) popupWindowView.findViewById(R.id.tv_talk);
        TextView tv_cancel = (TextView) popupWindowView.findViewById(R.id.tv_cancel);
        tv_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same dial flow as the header service button, using the static tel. The sheet is
                // dismissed right after the request starts, without waiting for the permission
                // result.
                if (PermissionsUtil.hasPermission(mActivity, new String[]{Manifest.permission.CALL_PHONE})) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    PermissionsUtil.requestPermission(mActivity, new PermissionListener() {
                        @Override
                        public void permissionGranted(@NonNull String[] permissions) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                                    .parse("tel:" + tel));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }

                        @Override
                        public void permissionDenied(@NonNull String[] permissions) {
                            Toast.makeText(mActivity, "有必要权限未授权！", Toast.LENGTH_SHORT).show();
                        }
                    }, new String[]{Manifest.permission.CALL_PHONE});
                }
                photoMenuWindow.dismiss();
            }
        });

        tv_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This option only shows a toast and then closes the sheet.
                Toast.makeText(mActivity, "联系客服", Toast.LENGTH_SHORT).show();
                photoMenuWindow.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoMenuWindow.dismiss();
            }
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        // Sets the host activity's window alpha, where 1 is opaque and smaller values dim the
        // whole window, not just this fragment.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = bgAlpha; // 0.0-1.0
        mActivity.getWindow().setAttributes(lp);
    }

    /**
     * 获取TextView 文本的准确宽度
     */
    private int getTextWidth(TextView textView) {
        int iRet = 0;
        if (textView != null) {
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width gives the distance from the text origin to the right edge of the
            // drawn glyphs. It is 0 for a null view or empty text.
            iRet = bounds.left + bounds.width();
        }
        return iRet;
    }

    /**
     * Uses the title array for tab labels and the count. For page p greater than 0, it reads
     * tipList at p-1, so titles and tipList must stay aligned with the home tab in slot 0.
     */
    private class IndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] titles;
        private ArrayList<HashMap<String, String>> tipList;

        public IndicatorViewPagerAdapter(FragmentManager fragmentManager, String[] tipArr, ArrayList<HashMap<String, String>> tipList) {
            super(fragmentManager);
            this.titles = tipArr;
            this.tipList = tipList;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused, and it is assumed to be a TextView, because it is
            // cast below without a check.
            if (convertView == null) {
                convertView = mActivity.getLayoutInflater().inflate(R.layout.shopping_sellorprder_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(titles[position]);
            int witdh = getTextWidth(textView);
            int padding = DisplayUtil.dipToPix(mActivity, 26);
            // The tab width is the text width plus 10 percent, plus 26dp converted to pixels. For
            // example, 100px of text gives 110px plus that padding.
            textView.setWidth((int) (witdh * 1.1f) + padding);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = new Fragment();
            // Tab 0 always returns the same cached TopHomeFragment. Every other tab gets a new
            // HomeH5Fragment whose "htmlurl" argument is the matching tipList URL.
            if (position == 0) {
                if (homeFragment != null) {
                    fragment = homeFragment;
                } else {
                    homeFragment = new TopHomeFragment();
                    fragment = homeFragment;
                }
            } else {
                homeH5Fragment = new HomeH5Fragment();
                Bundle bundle = new Bundle();
                bundle.putString("htmlurl", tipList.get(position - 1).get("URL"));
                homeH5Fragment.setArguments(bundle);
                fragment = homeH5Fragment;
            }
            return fragment;
        }
    }

    public void initProgressDialog() {
        // Builds a full-screen dialog that can be cancelled by touching outside it. It shows a
        // loading animation over the stored start image, and tapping it opens the stored jump
        // link.
        loadbar = new Dialog(mActivity, R.style.load_dialog);
        loadbar.setCanceledOnTouchOutside(true);
        View v = mActivity.getLayoutInflater().inflate(R.layout.gif_load, null);
        Window window = loadbar.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        DisplayMetrics metric = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        final int width = metric.widthPixels;     // 屏幕宽度（像素）
        final int height = metric.heightPixels;
        RelativeLayout loadlayout = (RelativeLayout) v.findViewById(R.id.loadlayout);
        ImageView iv_gif = (ImageView) v.findViewById(R.id.iv_gif);
        // The loading animation skips the memory cache but keeps the source file on disk.
        Glide.with(mActivity).load(R.drawable.loading).skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(iv_gif);
        // The start image is loaded as a bitmap sized to the screen. If loading fails, the loadimg
        // drawable is used instead. The result becomes the layout background only on API 16 or
        // later, where setBackground exists.
        Glide.with(mActivity).load(NetworkConnectionsUtils.HEADER + app_start_img).asBitmap().error(R.drawable.loadimg).into(new SimpleTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                Drawable drawable = new BitmapDrawable(resource);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    loadlayout.setBackground(drawable);
                }
            }
        });
        // The animation is fixed at 74x74 pixels, centred horizontally, and lifted from the bottom
        // by a quarter of the screen height. For example, a 1920px-tall screen gives a 480px
        // margin.
        RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(74, 74);
        imgparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imgparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imgparams.bottomMargin = height / 4;
        iv_gif.setLayoutParams(imgparams);
        loadlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // null fails both equals calls and is then rejected by the final check, so only a
                // real, non-"null" URL opens the web view with the stored title, share fields and
                // rgb.
                if (!"".equals(jump_url) && !"null".equals(jump_url) && jump_url != null) {
                    if ("1".equals(jumpisGradient)) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, CurrencyWebViewActivity.class);
                        intent.putExtra("url", jump_url);
                        intent.putExtra("title", jump_title);
                        intent.putExtra("shareUrl", share);
                        intent.putExtra("shareTitle", shareTitle);
                        intent.putExtra("shareimageurl", shareIcon);
                        intent.putExtra("sharedescribe", shareSubhead);
                        intent.putExtra("rgb", jumprgb);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, CurrencyWebViewActivity.class);
                        intent.putExtra("url", jump_url);
                        intent.putExtra("title", jump_title);
                        intent.putExtra("shareUrl", share);
                        intent.putExtra("shareTitle", shareTitle);
                        intent.putExtra("shareimageurl", shareIcon);
                        intent.putExtra("sharedescribe", shareSubhead);
                        intent.putExtra("rgb", jumprgb);
                        startActivity(intent);
                    }
                }
            }
        });
        loadbar.setContentView(v);
        loadbar.show();

    }

    private RadioGroup group;
    private Dialog dialogAdvertisement;

    public void initPopAdvertisement() {
        // The dialog is built and shown only the first time. After that the non-null field makes
        // later calls do nothing, even when later responses bring new ads.
        if (dialogAdvertisement == null) {
            dialogAdvertisement = new Dialog(mActivity, R.style.load_dialog_home);
            View view = View.inflate(mActivity, R.layout.advertisement_dialog, null);
            dialogAdvertisement.setContentView(view);
            dialogAdvertisement.setCanceledOnTouchOutside(false);

            this.viewpager = (ViewPager) view.findViewById(R.id.viewpager);
            this.group = (RadioGroup) view.findViewById(R.id.group);
            ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogAdvertisement.dismiss();
                }
            });
            // The shared adapter, page listener and touch listener are attached here, so the
            // carousel reads imageList as it stands whenever a page is created.
            viewpager.setAdapter(pagerAdapter);
            viewpager.addOnPageChangeListener(onPageChangeListener);
            viewpager.setOnTouchListener(onTouchListener);

            // One indicator dot is created per ad, using the size of imageList at the moment the
            // dialog is first built.
            initRadioButton(imageList.size());
            dialogAdvertisement.show();
        }

    }

    /**
     * Each dot uses the rg_selector image with 20px of left padding. Dot 0 starts disabled,
     * because the disabled state marks the current page here and preIndex starts at 0.
     */
    private void initRadioButton(int length) {
        for (int i = 0; i < length; i++) {
            ImageView imageview = new ImageView(mActivity);
            imageview.setImageResource(R.drawable.rg_selector);
            imageview.setPadding(20, 0, 0, 0);
            group.addView(imageview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            group.getChildAt(0).setEnabled(false);
        }
    }

    /**
     * Tracks whether the user is touching the carousel.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    isContinue = false;
                    break;
                default:
                    isContinue = true;
                    break;
            }
            // Returning false lets the ViewPager still receive the event, so swiping keeps
            // working.
            return false;
        }
    };
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            index = position;
            // The raw page number is reduced to a dot index. For example, with 3 ads page 7 gives
            // dot 1.
            setCurrentDot(index % imageList.size());

        }
    };
    /**
     * A looping carousel: a count of Integer.MAX_VALUE lets the user keep swiping, and each
     * position is mapped back onto imageList with a modulo.
     */
    PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // For example, with 3 ads, position 7 shows the image at index 1. An empty imageList
            // would make this modulo throw, which the caller's size check prevents.
            final int i = position % imageList.size();
            ImageView imageview = new ImageView(mActivity);
            String path = imageList.get(i).get("img");
            Glide.with(mActivity).load(path).skipMemoryCache(false)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageview);
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);

            DisplayMetrics metric = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(metric);
            int width = metric.widthPixels;     // 屏幕宽度（像素）
            int height = metric.heightPixels;   // 屏幕高度（像素）
            ViewGroup.LayoutParams layoutParam = viewpager.getLayoutParams();
            layoutParam.width = width;
            // The pager is resized to the full screen width and two-thirds of that as height. For
            // example, a 1080px-wide screen gives a 720px-tall pager.
            layoutParam.height = width * 2 / 3;
            imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click opens CurrencyWebViewActivity with the url, title and rgb of the
                    // matching ad. i is fixed when the page is created.
                    if ("1".equals(imageList.get(i).get("isGradient"))) {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, CurrencyWebViewActivity.class);
                        intent.putExtra("url", imageList.get(i).get("url"));
                        intent.putExtra("title", imageList.get(i).get("title"));
                        intent.putExtra("rgb", imageList.get(i).get("rgb"));
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(mActivity, CurrencyWebViewActivity.class);
                        intent.putExtra("url", imageList.get(i).get("url"));
                        intent.putExtra("title", imageList.get(i).get("title"));
                        intent.putExtra("rgb", imageList.get(i).get("rgb"));
                        startActivity(intent);
                    }
                }
            });
            viewpager.requestLayout();
            container.addView(imageview);
            // Every created page is also appended to mList. destroyItem removes a page only from
            // the container, not from this list.
            mList.add(imageview);
            return imageview;
        }

        //销毁ViewPager里面的条目
        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the page view from the ViewPager when the pager drops it.
            container.removeView((View) object);
        }
    };

    /**
     * Marks dot i as the current one by disabling it, and re-enables the previous dot. For
     * example, moving from dot 0 to dot 1 disables child 1, enables child 0 and sets preIndex to
     * 1. preIndex is updated only when the old dot exists.
     */
    private void setCurrentDot(int i) {
        if (group.getChildAt(i) != null) {
            group.getChildAt(i).setEnabled(false);
        }
        if (group.getChildAt(preIndex) != null) {
            group.getChildAt(preIndex).setEnabled(true);
            preIndex = i;
        }
    }

    /**
     * Returns true when no earlier timestamp is stored, or when the stored year is before the
     * current year. Otherwise it returns false only if the stored month index and day are both at
     * or after the current ones. For example, stored 5 and 10 against current 5 and 10 gives
     * false, while a current day of 11 gives true.
     */
    private boolean isToday() {
        boolean b = true;
        editor = sp.edit();
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        int minute = t.minute;

        int oldminute = sp.getInt("minute", -1);
        int oldyear = sp.getInt("year", -1);
        int oldmonth = sp.getInt("month", -1);
        int olddate = sp.getInt("date", -1);
        // The old values are read before saveMsg overwrites them with the current time, so the
        // comparison always uses the timestamp from the previous call.
        saveMsg();
        // -1 is the default for each key, so a first run with nothing stored keeps the result at
        // true.
        if (oldminute != -1 && oldyear != -1 && oldmonth != -1 && olddate != -1) {
            logUtil("timeM", t.minute);
            if (oldyear < year) {
                logUtil("month", month);
            } else if (oldmonth >= month && olddate >= date) {
                b = false;
            }

        }
        return b;
    }

    /**
     * Stores the current year, 0-based month, day of month and minute in the "myapp" file. It
     * relies on isToday having created editor first.
     */
    private void saveMsg() {
        Time t = new Time();
        t.setToNow();
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        int minute = t.minute;
        editor.putInt("year", year);
        editor.putInt("month", month);
        editor.putInt("date", date);
        editor.putInt("minute", minute);
        editor.commit();
    }

    /**
     * Writes an int as a verbose log line tagged with the given name.
     */
    private void logUtil(String name, int msg) {
        Log.v(name, msg + "");
    }

    /**
     * Requests getsearchMohu with version "1". The raw response is cached under "searchJson" in
     * the "data" file, and only when returnCode is missing or JSON null.
     */
    public void getsearchJson() {
        mActivity.getSharedPreferences("data", Context.MODE_PRIVATE);
        version = "1";
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("version", version);
        MyJsonParsersUtils.okHttpMethod("yes", NetworkConnectionsUtils.getsearchMohu, paramsMap, mActivity, new MyJsonParsersUtils.MyOkHttpCallback() {
            @Override
            public void onMyError(Call call, Exception e) {
                // A network failure is only logged, so the previously cached searchJson stays in
                // place.
                e.printStackTrace();
            }

            @Override
            public void onMyResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        if (obj.isNull("returnCode")) {
                            SharedPreferences.Editor sharedata = mActivity.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
                            sharedata.putString("searchJson", response);
                            sharedata.commit();
                        }

                    } catch (JSONException e) {
                        // Invalid JSON shows the server-error toast and leaves the cached value
                        // untouched.
                        e.printStackTrace();
                        Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mActivity, "服务器异常！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void sendForWeb() {
    }
}
