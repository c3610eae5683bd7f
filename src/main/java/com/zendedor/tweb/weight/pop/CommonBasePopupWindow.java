/*
 * A PopupWindow whose closing can be blocked: while the intercept flag is set, dismiss only tells
 * the listener instead of closing the window.
 */
package com.zendedor.tweb.weight.pop;

import android.view.View;
import android.widget.PopupWindow;

public class CommonBasePopupWindow extends PopupWindow {

    private boolean isIntercept;  //是否拦截dismiss事件
    private InterceptListener listener;

    public CommonBasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public void setIntercept(boolean isIntercept) {
        this.isIntercept = isIntercept;
    }

    public void setInterceptListener(InterceptListener listener) {
        this.listener = listener;
    }

    @Override
    public void dismiss() {
        // With interception on and no listener set, dismiss does nothing at all, so the window
        // stays on screen.
        if (isIntercept) {
            if (listener != null) {
                listener.onBack();
            }
        } else {
            super.dismiss();
        }
    }

    interface InterceptListener {
        void onBack();
    }
}
