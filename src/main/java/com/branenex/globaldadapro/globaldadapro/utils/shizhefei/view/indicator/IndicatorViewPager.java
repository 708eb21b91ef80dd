/*
 * Keeps a ScrollIndicatorView tab strip and a ViewPager in step in both directions: a tab click
 * moves the pager, and pager scrolling and page selection move the indicator. A single
 * IndicatorFragmentPagerAdapter supplies both sides. Its tab views go to the indicator, and its
 * fragments reach the pager through a wrapped FragmentPagerAdapter. Both views are passed to the
 * constructor, and pages appear once setAdapter has been called.
 */
package com.branenex.globaldadapro.globaldadapro.utils.shizhefei.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把 ScrollIndicatorView 与 ViewPager 关联：点 tab 翻页，翻页选中 tab
 */
public class IndicatorViewPager {
    private ScrollIndicatorView indicatorView;
    private ViewPager viewPager;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        this.indicatorView = indicator;
        this.viewPager = viewPager;
        // Tab clicks go through setCurrentItem, so both views update together and the page change
        // is animated.
        indicator.setOnTabClickListener(new ScrollIndicatorView.OnTabClickListener() {
            @Override
            public void onTabClick(int position) {
                setCurrentItem(position, true);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Passing on the scroll fraction lets the indicator follow the finger between two
                // tabs during a swipe.
                indicatorView.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                indicatorView.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // When scrolling settles, the indicator is set again from the pager's current
                // page, so it ends on the page where the pager actually stopped.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    indicatorView.setCurrentItem(IndicatorViewPager.this.viewPager.getCurrentItem());
                }
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        // The ViewPager gets the inner FragmentPagerAdapter and the indicator gets the outer
        // adapter, which it asks for tab views. Both read the same getCount.
        viewPager.setAdapter(adapter.pagerAdapter);
        indicatorView.setAdapter(adapter);
    }

    public void setCurrentItem(int item, boolean anim) {
        viewPager.setCurrentItem(item, anim);
        // The indicator is also set directly, so it is updated even when the page does not change
        // and the ViewPager fires no onPageSelected.
        indicatorView.setCurrentItem(item);
    }

    /**
     * 同时提供 tab 的 View 和每页的 Fragment
     */
    public static abstract class IndicatorFragmentPagerAdapter {
        /**
         * This field is private, but the enclosing IndicatorViewPager reads it in setAdapter,
         * which Java allows for nested classes.
         */
        private FragmentPagerAdapter pagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            pagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    // FragmentPagerAdapter calls getItem only when the FragmentManager has no
                    // fragment for that position yet. getFragmentForPage is therefore called once
                    // per page while that fragment is kept, not on every visit.
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);
    }
}
