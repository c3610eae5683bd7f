/*
 * Shows a payment result page in an embedded web view, loading the address that start passes in
 * the "url" extra. onCreate builds AgentWeb, exposes DongHeJSInterface to page scripts under the
 * name "callNative", and applies notch padding to the web view's container. A page loads only when
 * the url is non-empty. Any Throwable during setup is caught and only its stack trace is printed.
 */
package com.zendedor.tweb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zendedor.tweb.agentWebView.AgentWeb;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;

/**
 * Describe 支付结果页面
 */
public class PayResultActivity extends BaseActivity {
    private AgentWeb agentWeb;

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, PayResultActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            //设置webView
            agentWeb = AgentWeb.with(this)
                    .addJavascriptInterface(new DongHeJSInterface(this), "callNative")
                    .createAgentWeb();
            // Notch padding goes on the web view's parent, so the whole web container shifts
            // together.
            setNotch((View) agentWeb.getWebview().getParent());
            //加载页面
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                agentWeb.loadUrl(url);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
