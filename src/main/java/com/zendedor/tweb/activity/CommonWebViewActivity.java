/*
 * Opens a page URL passed in the intent, with an optional title. It builds the title bar and web
 * view in code, and the bar's close icon finishes the screen.
 */
package com.zendedor.tweb.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.zendedor.tweb.R;
import com.zendedor.tweb.agentWebView.AgentWeb;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;
import com.zendedor.tweb.weight.BaseTitleLayout;

/**
 * Shows one web page (the agreements) under a title bar, with the same callNative bridge as the
 * other web screens.
 */
public class CommonWebViewActivity extends BaseActivity {

    public static void start(Context context, String url) {
        // An empty title makes initView show the app name instead.
        start(context, url, "");
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void initView() {
        // layoutId stays 0, so the whole view tree is built here. The web view is appended below
        // the title bar in the vertical root.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        BaseTitleLayout titleLayout = new BaseTitleLayout(this);
        root.addView(titleLayout);
        setContentView(root);
        // Padding the root keeps both the title bar and the page below a display cutout.
        setNotch(root);
        String title = getIntent().getStringExtra("title");
        titleLayout.setTitle(TextUtils.isEmpty(title) ? getString(R.string.app_name) : title);
        titleLayout.findViewById(R.id.close_iv).setOnClickListener(v -> finish());
        AgentWeb.with(this)
                .setAgentWebParent(root)
                .addJavascriptInterface(new DongHeJSInterface(this), "callNative")
                .createAgentWeb()
                .loadUrl(getIntent().getStringExtra("url"));
    }
}
