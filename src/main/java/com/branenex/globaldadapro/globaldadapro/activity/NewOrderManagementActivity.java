/*
 * Shows the user's orders as four swipeable tabs, "待发货", "待收货", "待评价" and "已完成", each an
 * OrderSendOutFragment given the order type "2" to "5" in that order. onCreate reads the
 * "orderType" extra to pick the opening tab, links a ScrollIndicatorView to the ViewPager through
 * IndicatorViewPager, and installs the inner adapter that builds tab labels and pages. onResume
 * and onPause switch the static isForeground flag and mark the start and end of the "我的订单"
 * analytics page, and onResume also calls JpushRegisterUtils.registerMessageReceiver.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.OrderSendOutFragment;
import com.branenex.globaldadapro.globaldadapro.utils.DisplayUtil;
import com.branenex.globaldadapro.globaldadapro.utils.JpushRegisterUtils;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.IndicatorViewPager;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.ScrollIndicatorView;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.slidebar.ColorBar;
import com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator.transition.OnTransitionTextListener;

public class NewOrderManagementActivity extends BaseActivity {

    private ImageView iv_back;
    private ViewPager vp_order;
    private ScrollIndicatorView siv_order_indicator;
    /**
     * Tab titles; their count sets both the tab count and the offscreen page limit.
     */
    private String[] tipArr;
    private IndicatorViewPager indicatorViewPager;
    private String userId = "";//得到当前的用户id
    private String ordertype = "";// 订单类型
    /**
     * Reassigned on each getFragmentForPage call, so it refers to whichever page was built last.
     */
    private OrderSendOutFragment orderSendOutFragment;

    //标识是否在前台运行
    public static boolean isForeground = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ordermanage);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"),false);
        SharedPreferences userInfo = getSharedPreferences("data", Context.MODE_PRIVATE);
        userId = userInfo.getString("userId", null);
        Intent intent = getIntent();
        //接收传递过来的订单类型
        ordertype = intent.getStringExtra("orderType");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        siv_order_indicator = (ScrollIndicatorView) findViewById(R.id.siv_order_indicator);
        vp_order = (ViewPager) findViewById(R.id.vp_order);

        tipArr = new String[]{"待发货", "待收货", "待评价", "已完成"};
        // Both colors are equal and both sizes passed below are 15, so selected and unselected
        // tabs get the same text color and size.
        final int selectColor = Color.parseColor("#1c1c1c");
        final int unSelectColor = Color.parseColor("#1c1c1c");
        //设置滚动监听
        siv_order_indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor).setSize(15, 15));
        //设置滚动条
        siv_order_indicator.setScrollBar(new ColorBar(NewOrderManagementActivity.this, Color.parseColor("#1c1c1c"), 3));

        // A limit of 4 with four tabs keeps every page's fragment alive once created instead of
        // releasing it when swiped away.
        vp_order.setOffscreenPageLimit(tipArr.length);
        indicatorViewPager = new IndicatorViewPager(siv_order_indicator, vp_order);

        // The adapter is set before setCurrentItem so that the target positions exist.
        indicatorViewPager.setAdapter(new IndicatorViewPagerAdapter(getSupportFragmentManager(),tipArr));
        // Mapping: "2" opens tab 0, "3" opens tab 1, "4" opens tab 2 and "5" opens tab 3. Anything
        // else, including null, opens tab 0.
        if ("2".equals(ordertype)) {
            indicatorViewPager.setCurrentItem(0, true);
        } else if ("3".equals(ordertype)) {
            indicatorViewPager.setCurrentItem(1, true);
        } else if ("4".equals(ordertype)) {
            indicatorViewPager.setCurrentItem(2, true);
        } else if ("5".equals(ordertype)) {
            indicatorViewPager.setCurrentItem(3, true);
        } else {
            indicatorViewPager.setCurrentItem(0, true);
        }

    }

    @Override
    protected void onResume() {
        // The flag is set before super.onResume and cleared before super.onPause, so readers see
        // the change as soon as these callbacks begin.
        isForeground = true;
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        JAnalyticsInterface.onPageStart(getApplicationContext(), "我的订单");
        JpushRegisterUtils.registerMessageReceiver(this);

    }

    @Override
    public void onPause() {
        isForeground = false;
        super.onPause();
        JAnalyticsInterface.onPageEnd(getApplicationContext(), "我的订单");

    }

    /**
     * Returns the pixel extent of the label text as measured with the view's own Paint, or 0 for a
     * null view.
     */
    private int getTextWidth(TextView textView) {
        if (textView == null) {
            return 0;
        }
        Rect bounds = new Rect();// Rect是一个精简的类，可以用来通过几个整数来描述一个矩形
        String text = textView.getText().toString();
        Paint paint = textView.getPaint();

        // 得到使用该paint写上text的时候,像素为多少
        paint.getTextBounds(text, 0, text.length(), bounds);

        // Adding left to width measures from the drawing origin to the right edge of the text
        // bounds, not just the width of the bounds.
        return bounds.left + bounds.width();
    }
    /**
     * Supplies the indicator with tab views and page fragments; positions 0 to 3 line up with
     * tipArr and with order types "2" to "5".
     */
    private class IndicatorViewPagerAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private String[] tabNames;
        public IndicatorViewPagerAdapter(FragmentManager fragmentManager, String[] tipArr) {
            super(fragmentManager);
            tabNames = tipArr;
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {

            if (convertView == null) {
                // A recycled view is reused; the inflated layout's root is cast to TextView below,
                // so it has to be one.
                convertView = getLayoutInflater().inflate(R.layout.shopping_sellorprder_tab_top, container, false);
            }
            TextView textView = (TextView) convertView;
            textView.setText(tabNames[position]);
            int witdh = getTextWidth(textView);
            int padding = DisplayUtil.dipToPix(NewOrderManagementActivity.this, 26);
            // E.g. text measuring 60 px with a padding of 52 px gives (int)(60 * 1.1f) + 52 = 66 +
            // 52 = 118 px.
            textView.setWidth((int) (witdh * 1.1f) + padding);
            return convertView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // The plain Fragment is returned only for a position outside 0 to 3, which a count of
            // 4 does not produce.
            Fragment fragment = new Fragment();
            if (position == 0) {
                orderSendOutFragment = new OrderSendOutFragment();//待发货Fragment
                Bundle bundle = new Bundle();
                // The "type" argument tells each fragment which order type its page lists; the
                // other branches differ only in this value.
                bundle.putString("type", "2");
                orderSendOutFragment.setArguments(bundle);//给Fragment传订单类型
                fragment = orderSendOutFragment;
            } else if (position == 1) {
                orderSendOutFragment = new OrderSendOutFragment();//待收货Fragment
                Bundle bundle = new Bundle();
                bundle.putString("type", "3");
                orderSendOutFragment.setArguments(bundle);//给Fragment传订单类型
                fragment = orderSendOutFragment;
            } else if (position == 2) {
                orderSendOutFragment = new OrderSendOutFragment();//待评价Fragment
                Bundle bundle = new Bundle();
                bundle.putString("type", "4");
                orderSendOutFragment.setArguments(bundle);//给Fragment传订单类型
                fragment = orderSendOutFragment;
            } else if (position == 3) {
                orderSendOutFragment = new OrderSendOutFragment();//已完成Fragment
                Bundle bundle = new Bundle();
                bundle.putString("type", "5");
                orderSendOutFragment.setArguments(bundle);//给Fragment传订单类型
                fragment = orderSendOutFragment;
            }
            return fragment;

        }
    }

}
