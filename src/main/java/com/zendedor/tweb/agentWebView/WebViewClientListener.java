/*
 * Receives page start and finish events forwarded by a WebViewClient.
 */
package com.zendedor.tweb.agentWebView;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface WebViewClientListener {

    void onPageStarted(WebView view, String url, Bitmap loadedIcon);

    void onPageFinished(WebView view, String url);

}
