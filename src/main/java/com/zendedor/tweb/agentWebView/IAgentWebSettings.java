/*
 * Contract for applying a WebSettings setup to a WebView and exposing the typed settings.
 */
package com.zendedor.tweb.agentWebView;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings<T extends WebSettings> {

    IAgentWebSettings toSetting(WebView webView);

    T getWebSettings();
}
