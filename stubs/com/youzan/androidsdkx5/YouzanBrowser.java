/*
 * Stand-in for the YouZan shop SDK's browser (com.youzan.androidsdkx5), a shop host that no
 * registry serves. It is an X5 WebView built from the layout. It keeps the subscribed events,
 * fires the state event when a page finishes, and gives the page the bridge "YouzanJsBridge"
 * whose auth(), share(json) and chooseFile(accept) fire the auth, share and chooser events. The
 * shop session (YouzanSDK) is written as a cookie before each page loads.
 */
package com.youzan.androidsdkx5;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.event.Event;
import com.youzan.androidsdk.model.goods.GoodsShareModel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {
    /** Request code of the file picker that the chooser event starts. */
    public static final int REQUEST_CHOOSE_FILE = 0x1234;
    private final List<Event> events = new ArrayList<>();

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), "YouzanJsBridge");
        super.setWebViewClient(new ShopClient(null));
    }

    public void subscribe(Event event) {
        events.add(event);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(new ShopClient(client));
    }

    @Override
    public void loadUrl(String url) {
        applySession(url);
        super.loadUrl(url);
    }

    /** Makes the token the session of the shop pages. */
    public void sync(YouzanToken token) {
        YouzanSDK.sync(getContext(), token);
        applySession(getUrl());
    }

    /** Hands the picker result of the chooser event back to the page. */
    public void receiveFile(int requestCode, Intent data) {
        if (requestCode != REQUEST_CHOOSE_FILE) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        super.loadUrl("javascript:window.YouzanJsBridge && window.YouzanJsBridge.onFileChosen && "
                + "window.YouzanJsBridge.onFileChosen(" + JSONObject.quote(uri == null ? "" : uri.toString()) + ")");
    }

    /** Goes back one page of the shop's history; false when there is none. */
    public boolean pageGoBack() {
        if (!canGoBack()) {
            return false;
        }
        goBack();
        return true;
    }

    private void applySession(String url) {
        YouzanToken session = YouzanSDK.getSession();
        if (session != null && url != null && url.startsWith("http")) {
            CookieManager.getInstance().setCookie(url, session.getCookieKey() + "=" + session.getCookieValue());
        }
    }

    private void fire(Class<? extends Event> type, EventCall call) {
        post(() -> {
            for (Event e : new ArrayList<>(events)) {
                if (type.isInstance(e)) {
                    call.call(e);
                }
            }
        });
    }

    private interface EventCall {
        void call(Event event);
    }

    /** The page's way to ask the app for login, sharing and a file. */
    public class Bridge {
        @JavascriptInterface
        public void auth() {
            fire(AbsAuthEvent.class, e -> ((AbsAuthEvent) e).call(getContext(), true));
        }

        @JavascriptInterface
        public void share(String json) {
            JSONObject o;
            try {
                o = new JSONObject(json);
            } catch (Exception ex) {
                o = new JSONObject();
            }
            GoodsShareModel model = new GoodsShareModel(o.optString("link"), o.optString("title"), o.optString("desc"));
            fire(AbsShareEvent.class, e -> ((AbsShareEvent) e).call(getContext(), model));
        }

        @JavascriptInterface
        public void chooseFile(String accept) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(accept == null || accept.isEmpty() ? "*/*" : accept);
            fire(AbsChooserEvent.class, e -> ((AbsChooserEvent) e).call(getContext(), intent, REQUEST_CHOOSE_FILE));
        }
    }

    private class ShopClient extends WebViewClient {
        private final WebViewClient client;

        ShopClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client != null && client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (client != null) {
                client.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (client != null) {
                client.onPageFinished(view, url);
            }
            fire(AbsStateEvent.class, e -> ((AbsStateEvent) e).call(getContext()));
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (client != null) {
                client.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }
    }
}
