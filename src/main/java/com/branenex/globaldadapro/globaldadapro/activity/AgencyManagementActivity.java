/*
 * Hosts a month tab and a year tab. Each tap replaces the contents of fl_container with a new
 * fragment and restyles the labels and the underline views to mark the active tab. The screen
 * starts on the month tab with the same styling the month handler applies. The back icon and the
 * hardware back key follow one rule: in landscape the first press only requests portrait, and in
 * portrait it finishes the activity.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.AgencyManagementMonthFragment;
import com.branenex.globaldadapro.globaldadapro.fragment.AgencyManagementYearFragment;
import com.branenex.globaldadapro.globaldadapro.utils.StatusBarUtil;

import java.util.ArrayList;

public class AgencyManagementActivity extends BaseActivity {
    private ImageView iv_back;
    private String userId;
    private LinearLayout ll_month;
    private TextView tv_month;
    private View view_month;
    private LinearLayout ll_year;
    private TextView tv_year;
    private View view_year;
    private FrameLayout fl_container;
    private AgencyManagementMonthFragment monthFragment;
    private AgencyManagementYearFragment yearFragment;
    private FragmentManager fm;
    private ArrayList<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_management);
        StatusBarUtil.initWindow(this, Color.parseColor("#ffffff"), false);
        userId = getSharedPreferences("data", MODE_PRIVATE).getString("userId", null);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From landscape, one press rotates the screen and a second press in portrait
                // closes it.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    finish();
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        ll_month = (LinearLayout) findViewById(R.id.ll_month);
        tv_month = (TextView) findViewById(R.id.tv_month);
        view_month = findViewById(R.id.view_month);
        ll_year = (LinearLayout) findViewById(R.id.ll_year);
        tv_year = (TextView) findViewById(R.id.tv_year);
        view_year = findViewById(R.id.view_year);
        fl_container = (FrameLayout) findViewById(R.id.fl_container);

        ll_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment is created on every tap, so no state carries over, and tapping
                // the tab that is already active reloads it.
                monthFragment = new AgencyManagementMonthFragment();
                // fm is assigned later in onCreate, before any click can be delivered, so it is
                // set whenever this runs.
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fl_container, monthFragment);

                ft.commit();
                tv_month.setTextColor(Color.parseColor("#666666"));
                tv_year.setTextColor(Color.parseColor("#a7a7a7"));
                view_month.setVisibility(View.VISIBLE);
                view_year.setVisibility(View.GONE);
            }
        });
        ll_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the month handler, with the colours and underline visibility
                // swapped.
                FragmentTransaction ft = fm.beginTransaction();
                yearFragment = new AgencyManagementYearFragment();
                ft.replace(R.id.fl_container, yearFragment);
                ft.commit();
                tv_month.setTextColor(Color.parseColor("#a7a7a7"));
                tv_year.setTextColor(Color.parseColor("#666666"));
                view_month.setVisibility(View.GONE);
                view_year.setVisibility(View.VISIBLE);

            }
        });
        // The initial selection repeats the month tab's transaction and styling so that the screen
        // opens on the month view.
        monthFragment = new AgencyManagementMonthFragment();
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fl_container, monthFragment);
        ft.commit();
        tv_month.setTextColor(Color.parseColor("#666666"));
        tv_year.setTextColor(Color.parseColor("#a7a7a7"));
        view_month.setVisibility(View.VISIBLE);
        view_year.setVisibility(View.GONE);

    }

    /**
     * Back only: portrait finishes the activity, otherwise it asks for portrait, and the key is
     * consumed. Every other key is passed on to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        return true;
    }
}
