/*
 * Reuses the whole email-binding flow for a mobile number by reassigning the inherited
 * configuration and overriding the two hooks.
 */
package com.branenex.globaldadapro.globaldadapro.activity;

import com.branenex.globaldadapro.globaldadapro.R;
import com.branenex.globaldadapro.globaldadapro.utils.IsRegularUtils;
import com.branenex.globaldadapro.globaldadapro.utils.NetworkConnectionsUtils;

/**
 * 绑定新手机号
 * Sends a code to the new 手机号 (getYanzhengma, as the verification screen does), then posts
 * shoujique with user_id, mobile and verifyCode; reply {"status":"1"|"0","msg"}. A success
 * closes the screen.
 */
public class BindMobileActivity extends BindEmailActivity {

    /**
     * Runs before onCreate, so the inherited onCreate inflates the mobile layout and finds
     * et_mobile.
     */
    public BindMobileActivity() {
        layoutId = R.layout.activity_bind_mobile;
        inputId = R.id.et_mobile;
        key = "mobile";
        codeUrl = NetworkConnectionsUtils.getYanzhengma;
        bindUrl = NetworkConnectionsUtils.shoujique;
        wrongInput = "您输入的手机号码不正确！";
    }

    @Override
    protected boolean isValid(String input) {
        return IsRegularUtils.isMobileNO(input);
    }

    /**
     * As on the verification screen, only status "0" means the code was not sent.
     */
    @Override
    protected boolean isCodeSent(String status) {
        // Example: status "2" counts as sent here, but not on the email screen.
        return !"0".equals(status);
    }
}
