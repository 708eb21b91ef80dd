/*
 * Shows the shopping cart as a screen of its own by placing a NewShopcarFragment into the
 * fl_container view. The fragment receives "isActivity" = "1" in its arguments so it knows it is
 * hosted by this activity.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.os.Bundle;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.base.BaseActivity;
import com.branenex.globaldadapro.globaldadapro.fragment.NewShopcarFragment;

/**
 * 购物车界面
 * Hosts the cart fragment on its own; "isActivity" = "1" gives the cart a back arrow that
 * finishes this screen.
 */
public class ShoppingCatActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cat);
        NewShopcarFragment newShopcarFragment = new NewShopcarFragment();
        // The arguments must be set before the fragment is added. commit() is asynchronous, so the
        // fragment attaches after onCreate returns.
        Bundle bundle = new Bundle();
        bundle.putString("isActivity", "1");
        newShopcarFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, newShopcarFragment).commit();
    }
}
