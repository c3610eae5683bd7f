/*
 * Makes the first child of the content view follow the window's visible area. assistActivity finds
 * that child and builds one instance, and the constructor registers a global-layout listener on
 * it. On each layout pass the listener compares the visible frame's bottom with the last one seen.
 * When it has changed, the listener sets the child's height to either the visible height or the
 * full root height, then asks for a new layout.
 */
package com.zendedor.tweb.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Resizes the content view to the visible area when the keyboard opens, which adjustResize fails
 * to do for full-screen windows.
 */
public class AndroidBug5497Workaround {
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Holds the bottom of the visible frame at the last resize. It starts at 0, so the first
     * layout pass that reports a positive bottom always resizes.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            new AndroidBug5497Workaround(content.getChildAt(0));
        }
    }

    private AndroidBug5497Workaround(View child) {
        mChildOfContent = child;
        // The cast holds because the child's parent is the content FrameLayout. This params object
        // is kept and edited in place by every resize.
        frameLayoutParams = (FrameLayout.LayoutParams) child.getLayoutParams();
        child.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResizeChildOfContent);
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int usableHeightNow = r.bottom;
        // A drop of more than a quarter of the root height counts as the keyboard. With a 2000 px
        // root and a bottom of 1200, the difference 800 exceeds 500, so the height becomes 1200. A
        // bottom of 1900 (difference 100) restores the full 2000.
        if (usableHeightNow != usableHeightPrevious && usableHeightNow > 0) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            frameLayoutParams.height = heightDifference > usableHeightSansKeyboard / 4
                    ? usableHeightSansKeyboard - heightDifference : usableHeightSansKeyboard;
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
