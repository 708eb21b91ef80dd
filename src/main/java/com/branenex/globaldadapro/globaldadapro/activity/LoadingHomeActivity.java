/*
 * Chooses the first screen from the "isNew" preference. Any value other than "true", a missing key
 * included, shows WizardFragment4 inside fl_wizard, while "true" starts MainActivity.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.fragment.WizardFragment4;

/**
 * 启动页：首次使用显示引导页，之后进入主界面
 */
public class LoadingHomeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String isNew = getSharedPreferences("data", MODE_PRIVATE).getString("isNew", null);
        if (!"true".equals(isNew)) {
            setContentView(R.layout.activity_loading_home);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_wizard, new WizardFragment4()).commit();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from MainActivity does not return to
            // it.
            finish();
        }
    }
}
