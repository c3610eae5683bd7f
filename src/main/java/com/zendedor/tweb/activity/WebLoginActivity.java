/*
 * Opens the web login page inside an AgentWeb view, with a DongHeJSInterface bridge exposed to
 * page scripts as callNative. The caller picks the page's tab through the "type" extra passed to
 * start, and initView turns that value into the URL it loads.
 */
package com.zendedor.tweb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;
import android.webkit.WebView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.agentWebView.AgentWeb;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;

public class WebLoginActivity extends BaseActivity{
    private AgentWeb agentWeb;

    private WebView webview;
    String url="";
    /**
     * The type is read back in initView, where only 0 and 1 map to a page.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, WebLoginActivity.class);
        intent.putExtra("type",type);
        context.startActivity(intent);
    }

    @Override
    protected int layoutId() {
        return 0;
    }

    @Override
    protected void initView() {
        super.initView();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // The web view is placed inside the layout's main_ll container, and its JS bridge is
        // registered before any page loads.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.main_ll))
                .addJavascriptInterface(new DongHeJSInterface(this), "callNative")//JS Bridge
                .createAgentWeb();
        webview=agentWeb.getWebview();
        int type=getIntent().getIntExtra("type",0);
        // Any other type leaves url as the empty string it started with, and loadUrl receives that
        // string.
        switch (type){
            case 0:
                url="https://test.app.example/#/pages/public/login?tabIndex=0";
                break;
            case 1:
                url="https://test.app.example/#/pages/public/login?tabIndex=1";
                break;
        }
       agentWeb.loadUrl(url);
    }
}
