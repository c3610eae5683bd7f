/*
 * Applies one fixed set of WebView settings and keeps the settings object for later reads.
 */
package com.zendedor.tweb.agentWebView;

import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The settings every page of the app needs: JavaScript, DOM storage, file access and wide view
 * port.
 */
public class DefaultWebSetting implements IAgentWebSettings<WebSettings> {
    private WebSettings mWebSettings;

    /**
     * Each call makes a new object, so nothing is shared between web views.
     */
    public static DefaultWebSetting getInstance() {
        return new DefaultWebSetting();
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setAllowFileAccess(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 100 keeps page text at its own size, whatever font scale the system uses.
        mWebSettings.setTextZoom(100);
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return mWebSettings;
    }
}
