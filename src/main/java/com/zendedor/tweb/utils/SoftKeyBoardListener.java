/*
 * Registers a global-layout listener on the window's decor view. The listener compares each
 * visible height with a remembered one and calls keyBoardShow or keyBoardHide with the size of the
 * change.
 */
package com.zendedor.tweb.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Reports the soft keyboard opening and closing, judged from the visible height of the window.
 */
public class SoftKeyBoardListener {

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        final View rootView = activity.getWindow().getDecorView();
        // A one-element array lets the lambda update the remembered height. The value 0 means no
        // height has been seen yet, so the first pass only records it.
        final int[] lastVisibleHeight = {0};
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int visibleHeight = r.height();
            if (lastVisibleHeight[0] == 0) {
                lastVisibleHeight[0] = visibleHeight;
                return;
            }
            int diff = lastVisibleHeight[0] - visibleHeight;
            // Only changes of more than 200 px count, and the remembered height moves only then.
            // Going from 1800 to 1000 reports keyBoardShow(800). Smaller shifts are ignored and
            // keep being measured against the old value.
            if (diff > 200) {
                listener.keyBoardShow(diff);
                lastVisibleHeight[0] = visibleHeight;
            } else if (-diff > 200) {
                listener.keyBoardHide(-diff);
                lastVisibleHeight[0] = visibleHeight;
            }
        });
    }
}
