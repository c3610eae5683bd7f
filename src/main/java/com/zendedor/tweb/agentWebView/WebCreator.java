/*
 * Supplies the WebView, its parent FrameLayout and a progress indicator; create returns a
 * WebCreator, so the getters can be chained after it.
 */
package com.zendedor.tweb.agentWebView;

import android.webkit.WebView;
import android.widget.FrameLayout;

public interface WebCreator {

    WebView getWebView();

    /*默认进度条*/
    BaseIndicatorSpec getIndicator();

    FrameLayout getWebParentLayout();

    WebCreator create();

}
