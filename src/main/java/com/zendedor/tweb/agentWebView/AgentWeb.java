/*
 * Builds a ready-to-use WebView from options gathered by a fluent builder. AgentBuilder only
 * stores settings. createAgentWeb() or its loadUrl() runs the AgentWeb constructor, which has
 * DefaultWebCreator build or place the WebView in the parent view, applies web settings, registers
 * JavaScript bridges, installs chrome, page and download handlers, and applies the keyboard
 * workaround to the activity. The resulting AgentWeb then only loads URLs or posts data into that
 * one WebView.
 */
package com.zendedor.tweb.agentWebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zendedor.tweb.utils.AndroidBug5497Workaround;
import com.zendedor.tweb.utils.LogUtil;

import java.util.Iterator;
import java.util.Objects;

public class AgentWeb {
    private Activity mActivity;
    private WebCreator mWebCreator;
    private WebView mWebview;
    private IAgentWebSettings mAgentWebSettings;
    /**
     * Holds this same instance so the load methods can return it for chaining.
     */
    private AgentWeb mAgentWeb = null;

    private AgentWeb(AgentBuilder builder) {
        this.mActivity = builder.mActivity;
        this.mWebCreator =
                new DefaultWebCreator(this.mActivity, builder.mViewGroup, builder.mLayoutParams, builder.mWebView, builder.mIWebLayout, builder.bgColor);
        this.mAgentWeb = this;
        // create() runs before anything else touches the WebView, so every later step works on the
        // view the creator built or placed.
        this.mWebview = this.mWebCreator.create().getWebView();
        // When the builder was given no settings, the shared DefaultWebSetting instance is applied
        // instead.
        this.mAgentWebSettings = builder.mAgentWebSettings != null ? builder.mAgentWebSettings : DefaultWebSetting.getInstance();
        this.mAgentWebSettings.toSetting(this.mWebview);
        // Each name in the map becomes a JavaScript global backed by its object. When no bridge
        // was added the map is null and this step is skipped.
        if ((builder.mJavaObject != null) && (!builder.mJavaObject.isEmpty())) {
            Iterator<String> iterator = builder.mJavaObject.keySet().iterator();

            while (iterator.hasNext()) {
                String s = iterator.next();
                this.mWebview.addJavascriptInterface(builder.mJavaObject.get(s), s);
            }
        }

        // Load progress drives the creator's indicator, and the listener, when set, receives the
        // forwarded callbacks.
        this.mWebview.setWebChromeClient(new DefaultWebChromeClient(this.mWebCreator.getIndicator(), builder.mWebChromeClientListener));
        // The cast requires the creator's parent layout to be a WebParentLayout.
        this.mWebview.setWebViewClient(new DefaultWebViewClient((WebParentLayout) this.mWebCreator.getWebParentLayout(), builder.mActivity,
                builder.mWebViewClientListener));
        // Downloads are not handled inside the WebView. The URL goes out as a browsable VIEW
        // intent for another app to open.
        this.mWebview.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                mActivity.startActivity(intent);
            }
        });
        AndroidBug5497Workaround.assistActivity(this.mActivity);
    }

    public WebView getWebview() {
        return this.mWebview;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    /**
     * Throws NullPointerException with this message when the fragment has no activity, for example
     * before it is attached.
     */
    public static AgentBuilder with(Fragment fragment) {
        FragmentActivity fragmentActivity = fragment.getActivity();
        Objects.requireNonNull(fragmentActivity, "activity can not be null .");
        return new AgentBuilder(fragmentActivity, fragment);
    }

    public AgentWeb loadUrl(String url) {
        LogUtil.e("load Url " + url);
        if (this.mWebview != null) {
            this.mWebview.loadUrl(url);
        }
        // Returns the same instance whether or not a WebView exists, so calls can be chained.
        return this.mAgentWeb;
    }

    public AgentWeb postUrl(String url, byte[] data) {
        if (this.mWebview != null) {
            this.mWebview.postUrl(url, data);
        }
        return this.mAgentWeb;
    }

    public static class AgentBuilder {
        private Activity mActivity;
        private Fragment mFragment;
        private WebView mWebView;
        private ViewGroup mViewGroup;
        /**
         * Defaults to white unless setBackgroundColor is called, and is passed to the creator
         * along with the parent, layout params and optional WebView.
         */
        private int bgColor;
        private ViewGroup.LayoutParams mLayoutParams;
        private IWebLayout mIWebLayout;
        private IAgentWebSettings mAgentWebSettings;
        private ArrayMap<String, Object> mJavaObject;
        private WebChromeClientListener mWebChromeClientListener;
        private WebViewClientListener mWebViewClientListener;

        public AgentBuilder(Activity activity) {
            this.mLayoutParams = null;
            this.bgColor = Color.WHITE;
            this.mActivity = activity;
        }

        public AgentBuilder(Activity activity, Fragment fragment) {
            this.mLayoutParams = null;
            this.bgColor = Color.WHITE;
            this.mActivity = activity;
            this.mFragment = fragment;
        }

        public AgentBuilder setWebView(WebView webView) {
            this.mWebView = webView;
            return this;
        }

        public AgentBuilder setAgentWebParent(ViewGroup viewGroup) {
            this.mViewGroup = viewGroup;
            return this;
        }

        public AgentBuilder setLayoutParams(ViewGroup.LayoutParams lp) {
            this.mLayoutParams = lp;
            return this;
        }

        public AgentBuilder setAgentWebWebSettings(IAgentWebSettings webSettings) {
            this.mAgentWebSettings = webSettings;
            return this;
        }

        public AgentBuilder setWebChromeClientListener(WebChromeClientListener webChromeClientListener) {
            this.mWebChromeClientListener = webChromeClientListener;
            return this;
        }

        public AgentBuilder setWebViewClientListener(WebViewClientListener webViewClientListener) {
            this.mWebViewClientListener = webViewClientListener;
            return this;
        }

        public AgentBuilder setBackgroundColor(int color) {
            this.bgColor = color;
            return this;
        }

        /**
         * The map is created on first use, and adding a second object under the same name replaces
         * the first.
         */
        public AgentBuilder addJavascriptInterface(Object o, String name) {
            if (this.mJavaObject == null) {
                this.mJavaObject = new ArrayMap<>();
            }

            this.mJavaObject.put(name, o);
            return this;
        }

        /**
         * Each call builds a new AgentWeb, and with it a new WebView setup, from the builder's
         * current state.
         */
        public AgentWeb createAgentWeb() {
            return new AgentWeb(this);
        }

        /**
         * Shortcut for createAgentWeb() followed by loadUrl(url) on the result.
         */
        public AgentWeb loadUrl(String url) {
            AgentWeb mAgentWeb = new AgentWeb(this);
            mAgentWeb.loadUrl(url);
            return mAgentWeb;
        }
    }
}
