/*
 * Contract for a page-load progress indicator: show, update, hide, reset.
 */
package com.zendedor.tweb.agentWebView;

public interface BaseIndicatorSpec {
    void show();

    void setIndicatorProgress(int progress);

    void hide();

    void reset();
}
