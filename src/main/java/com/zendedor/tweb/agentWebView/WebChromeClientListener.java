/*
 * Callbacks a chrome client can forward: a received page title, a file chooser request whose
 * boolean result reports whether it was handled, and a permission request passed on to the app.
 */
package com.zendedor.tweb.agentWebView;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public interface WebChromeClientListener {

    void onReceivedTitle(WebView view, String title);

    boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void customRequestPermission(PermissionRequest request);
}
