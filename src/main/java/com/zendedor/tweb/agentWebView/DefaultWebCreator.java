/*
 * create assembles the view stack once: the web view, then the indicator over it, both inside a
 * WebParentLayout placed into the parent or the activity. The indicator and parent layout getters
 * return null until create has run.
 */
package com.zendedor.tweb.agentWebView;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

/**
 * Builds the web view inside a WebParentLayout with a progress indicator on top, and adds it to
 * the given parent; without a parent the layout becomes the activity's content view.
 */
public class DefaultWebCreator implements WebCreator {
    private final Activity mActivity;
    private final ViewGroup mViewGroup;
    private final ViewGroup.LayoutParams mLayoutParams;
    private final int mBgColor;
    private WebView mWebView;
    private WebParentLayout mWebParentLayout;
    private WebIndicator mIndicator;

    public DefaultWebCreator(Activity activity, ViewGroup viewGroup, ViewGroup.LayoutParams lp, WebView webView,
                             IWebLayout webLayout, int bgColor) {
        this.mActivity = activity;
        this.mViewGroup = viewGroup;
        this.mLayoutParams = lp;
        // A supplied IWebLayout takes precedence over a supplied web view. With neither, create
        // makes a plain WebView.
        this.mWebView = webLayout != null ? webLayout.getWebView() : webView;
        this.mBgColor = bgColor;
    }

    @Override
    public WebCreator create() {
        // Repeat calls return at once, so the views are never added twice.
        if (mWebParentLayout != null) {
            return this;
        }
        if (mWebView == null) {
            mWebView = new WebView(mActivity);
        }
        mWebView.setBackgroundColor(mBgColor);
        mWebParentLayout = new WebParentLayout(mActivity);
        mWebParentLayout.setBackgroundColor(mBgColor);
        mWebParentLayout.addView(mWebView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the web view, so it draws above it.
        mIndicator = new WebIndicator(mActivity);
        mWebParentLayout.addView(mIndicator, mIndicator.offerLayoutParams());
        // Without given layout params, the parent layout fills its container.
        ViewGroup.LayoutParams lp = mLayoutParams != null ? mLayoutParams
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A parent view group wins. Only without one does the layout replace the activity's
        // content.
        if (mViewGroup != null) {
            mViewGroup.addView(mWebParentLayout, lp);
        } else {
            mActivity.setContentView(mWebParentLayout, lp);
        }
        return this;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }

    @Override
    public BaseIndicatorSpec getIndicator() {
        return mIndicator;
    }

    @Override
    public FrameLayout getWebParentLayout() {
        return mWebParentLayout;
    }
}
