/*
 * Stand-in for the cloud customer-service SDK's chat screen base (see CommonUtils): back goes
 * through the chat page's history first.
 */
package com.sdk.xmwebviewsdk.ui;

import androidx.appcompat.app.AppCompatActivity;

import com.sdk.xmwebviewsdk.view.XMWebView;

public class XMWebViewActivity extends AppCompatActivity {
    private XMWebView xmWebView;

    public void setXmWebView(XMWebView webView) {
        xmWebView = webView;
    }

    @Override
    public void onBackPressed() {
        if (xmWebView != null && xmWebView.canGoBack()) {
            xmWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
