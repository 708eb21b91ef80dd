/*
 * Shows one web page in a WebView built in code, with JavaScript enabled and navigation kept
 * inside the view. The fragment must be created with arguments holding the "htmlurl" key, which
 * initView reads.
 */
package com.branenex.globaldadapro.globaldadapro.fragment.home;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branenex.globaldadapro.globaldadapro.base.BaseDiscoverFragment;

/**
 * 首页H5频道页面，显示参数htmlurl的网页
 */
public class HomeH5Fragment extends BaseDiscoverFragment {

    @Override
    public View initView() {
        WebView webView = new WebView(mActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page instead of leaving the app for a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("htmlurl"));
        return webView;
    }
}
