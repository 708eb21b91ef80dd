/*
 * Supplies a ViewPager with fragments from a list given by the caller. Page i is fragments.get(i),
 * and the page count is the size of the list.
 */
package com.branenex.globaldadapro.globaldadapro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager适配器，每页一个Fragment
 */
public class myPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public myPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
