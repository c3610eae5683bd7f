/*
 * Pairs a WebView with the ViewGroup that contains it, both typed by the implementation.
 */
package com.zendedor.tweb.agentWebView;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout<T extends WebView, V extends ViewGroup> {

    T getWebView();

    V getLayout();
}
