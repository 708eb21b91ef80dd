/*
 * Base fragment that stores the host activity at attach time and hands view creation to the
 * subclass's initView().
 */
package com.branenex.globaldadapro.globaldadapro.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：子类在 initView() 中返回自己的布局
 */
public abstract class BaseDiscoverFragment extends Fragment {
    protected Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreateView, so mActivity is already set when initView inflates
        // layouts with it.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater and container are not passed on; subclasses inflate without a parent.
        return initView();
    }

    public abstract View initView();
}
