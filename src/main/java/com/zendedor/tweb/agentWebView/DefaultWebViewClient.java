/*
 * Handles a WebView's page and navigation callbacks. It forwards page start and finish to an
 * optional WebViewClientListener. It records main-frame load failures so the WebParentLayout error
 * page is shown, then kept or hidden. It also turns non-web links into Android intents.
 * showErrorPage adds each failing URL to mErrorUrlsSet, and onPageFinished checks that set to
 * decide on the error page before clearing it for the next load. Both shouldOverrideUrlLoading
 * overloads may first reload a profile page with a stored token, then pass the URL to
 * jumpUrlScheme, and fall back to the default WebView handling.
 */
package com.zendedor.tweb.agentWebView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.wechat.WeChatInstance;

import java.util.HashSet;
import java.util.Set;

public class DefaultWebViewClient extends WebViewClient {

    private Activity              mActivity;
    /**
     * URLs whose main-frame load failed since the last page finish; filled by showErrorPage and
     * emptied in onPageFinished.
     */
    private Set<String>           mErrorUrlsSet    = new HashSet<>();
    /**
     * Null when the two-argument constructor is used; each forwarding call checks for null first.
     */
    private WebViewClientListener listener;
    private WebParentLayout       webParentLayout;

    public DefaultWebViewClient(WebParentLayout webParentLayout, Activity activity) {
        this.webParentLayout = webParentLayout;
        this.mActivity = activity;
    }

    public DefaultWebViewClient(WebParentLayout webParentLayout, Activity activity, WebViewClientListener listener) {
        this.webParentLayout = webParentLayout;
        this.mActivity = activity;
        this.listener = listener;
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap loadedIcon) {
        super.onPageStarted(view, url, loadedIcon);
        if (listener != null) {
            listener.onPageStarted(view, url, loadedIcon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A URL that did not fail hides the error page. A failed URL leaves the error page up and
        // only makes the WebView visible again.
        if (!mErrorUrlsSet.contains(url)) {
            if (webParentLayout != null) {
                webParentLayout.hideErrorPage();
            }
        } else {
            view.setVisibility(View.VISIBLE);
        }
        // Clearing after each finish limits an error to the next page finish. For example, a
        // failed URL followed by a successful reload of the same URL hides the error page on the
        // second finish.
        if (!mErrorUrlsSet.isEmpty()) {
            mErrorUrlsSet.clear();
        }
        if (listener != null) {
            listener.onPageFinished(view, url);
        }

        // One-shot application flag: history is dropped once this page finishes, and the flag is
        // reset so later pages keep their history.
        if (DongHeApplication.getInstance().isClearHistory) {
            view.clearHistory();
            DongHeApplication.getInstance().isClearHistory = false;
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        LogUtil.i("onReceivedError error  " + error.getDescription() + "  " + error.getErrorCode());
        // Only main-frame failures show the error page; failed subresources are just logged.
        if (request.isForMainFrame()) {
            showErrorPage(request.getUrl().toString());
        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        LogUtil.i("onReceivedError error  " + error.getUrl() + "  " + error.getPrimaryError());
        // Any certificate error cancels the request, and this method shows no error page.
        handler.cancel();
    }

    /**
     * Older callback form with no main-frame flag, so every failure it reports shows the error
     * page.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtil.i("onReceivedError errorCode " + errorCode + " description  = " + description);

        showErrorPage(failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        // A profile-page URL on the app's own site without a t= parameter is reloaded with the
        // stored token appended, so .../pages/my/my becomes .../pages/my/my?design=ios&t=<token>.
        // Returning true stops the original load. With no stored token, the URL falls through
        // unchanged.
        if (url.contains("pages/my/my") && !url.contains("t=") && MainActivity.isAppWebUrl(url)) {
            String token = SpHelperUtil.getInstance(mActivity).get("token", "");
            if (!TextUtils.isEmpty(token)) {
                view.loadUrl(url + "?design=ios&t=" + token);
                return true;
            }
        }
        LogUtil.e("shouldOverrideUrlLoading 21 " + url);
        // True means the URL was handed outside the WebView; otherwise the default string-based
        // handling decides.
        return jumpUrlScheme(url) || super.shouldOverrideUrlLoading(view,url);
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.e("shouldOverrideUrlLoading " + url);
        // Same token rewrite as the request-based overload.
        if (url.contains("pages/my/my") && !url.contains("t=") && MainActivity.isAppWebUrl(url)) {
            String token = SpHelperUtil.getInstance(mActivity).get("token", "");
            if (!TextUtils.isEmpty(token)) {
                view.loadUrl(url + "?design=ios&t=" + token);
                return true;
            }
        }
        // Copies the WebView's cookies for this URL into CookiesManager before the load goes on;
        // the request-based overload does not do this.
        CookiesManager.getInstance().putCookie(url, CookieManager.getInstance().getCookie(url));
        return jumpUrlScheme(url) || super.shouldOverrideUrlLoading(view,url);
    }

    /**
     * Returns true when the URL was sent outside the WebView, with checks in this order.
     * android-app and intent URIs are parsed into browsable intents. Any other scheme containing
     * :// that is not http(s) opens with ACTION_VIEW. tel: opens the dialer. work.weixin.qq.com
     * links go to WeChatInstance customer service. Any exception, such as a malformed intent URI
     * or no app able to handle the intent, yields false so the WebView loads the URL itself.
     */
    private boolean jumpUrlScheme(String url) {
        try {
            if (url.startsWith("android-app://")) {
                mActivity.startActivity(toBrowsableIntent(Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME)));
                return true;
            }
            if (url.startsWith("intent://")) {
                mActivity.startActivity(toBrowsableIntent(Intent.parseUri(url, Intent.URI_INTENT_SCHEME)));
                return true;
            }
            if (url.contains("://") && !url.startsWith("http://") && !url.startsWith("https://")) {// 唤起第三方APP
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            //如果是个电话
            if (url.startsWith("tel:")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                mActivity.startActivity(intent);
                return true;
            }
            //如果是微信
            if (url.startsWith("weixin://")) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            if (url.contains("work.weixin.qq.com")) {
                WeChatInstance.getInstance(DongHeApplication.getInstance().getMainContext()).jumpCustomerService(url);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Adding CATEGORY_BROWSABLE and clearing the component and selector limits a URI-parsed intent
     * to activities that accept browsable links, instead of a component named inside the URI.
     */
    private Intent toBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    /**
     * The URL is recorded first so that onPageFinished for the same URL keeps the error page up.
     */
    private void showErrorPage(String failingUrl) {
        mErrorUrlsSet.add(failingUrl);
        if (webParentLayout != null) {
            webParentLayout.showErrorPage();
        }
    }
}
