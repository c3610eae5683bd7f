/*
 * Shows and hides the soft keyboard through InputMethodManager. The delayed overload posts the
 * view-based show after a given delay, so a dialog's view can have a window and focus before the
 * keyboard is requested. dimissInputMethod hides the keyboard for the activity's currently focused
 * view.
 */
package com.zendedor.tweb.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
    /**
     * 在对话框的时候再次显示。
     */
    public static void showInputMethod(View view) {
        Context context = view.getContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 弹出键盘
     */
    public static void showInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so this hides a keyboard that is already
        // visible instead of showing it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 在对话框的时候再次显示。
     * 适用于dialog
     */
    public static void showInputMethod(final View view, long delay) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputMethod(view);
            }
        }, delay);
    }

    public static void dimissInputMethod(Context ctx) {
        try {
            // ctx must be an Activity; any other Context throws ClassCastException, which is
            // caught and printed. The whole softInputMode is compared, so the hidden state matches
            // only when no adjust flag is combined with it.
            if (((Activity) ctx).getWindow().getAttributes().softInputMode
                    == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            } else {
                InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                // With no focused view there is no window token to hide from, so nothing happens.
                if (((Activity) ctx).getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(((Activity) ctx).getCurrentFocus().getWindowToken(), 0);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
