/*
 * A frame that holds a web view and can lay a tap-to-retry message over it. The message view is
 * created on first use and afterwards only shown or hidden.
 */
package com.zendedor.tweb.agentWebView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Holds the web view and shows an error page over it when the main page fails to load; tapping
 * the error page reloads.
 */
public class WebParentLayout extends FrameLayout {
    private TextView mErrorView;

    public WebParentLayout(Context context) {
        super(context);
    }

    public void showErrorPage() {
        if (mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setText("网络异常，页面加载失败\n点击重试");
            mErrorView.setGravity(Gravity.CENTER);
            mErrorView.setTextColor(Color.DKGRAY);
            mErrorView.setBackgroundColor(Color.WHITE);
            mErrorView.setOnClickListener(v -> {
                hideErrorPage();
                // Reloads every direct WebView child; views nested deeper are not reached.
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChildAt(i) instanceof WebView) {
                        ((WebView) getChildAt(i)).reload();
                    }
                }
            });
            addView(mErrorView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mErrorView.setVisibility(View.VISIBLE);
        // Moves the message above the web view and above any indicator added before it.
        mErrorView.bringToFront();
    }

    public void hideErrorPage() {
        // Before the first showErrorPage there is nothing to hide, so the call does nothing.
        if (mErrorView != null) {
            mErrorView.setVisibility(View.GONE);
        }
    }

}
