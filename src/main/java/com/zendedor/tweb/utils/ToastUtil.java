/*
 * Shows short toasts with a custom layout and drops repeats of the same message that come within a
 * second. showToast and showGravityToast each keep one Toast, created on first use with the
 * application context and reused by changing the text view's content. The centered one has its own
 * Toast, message and timestamps. Calls must come from a thread with a Looper, normally the main
 * thread, as Toast requires.
 */
package com.zendedor.tweb.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.tweb.R;

public class ToastUtil {
    /**
     * One reused Toast per kind, each with its own view and last message.
     */
    protected static Toast toast;
    /**
     * oneTime holds the time of the previous call and twoTime the current one, in milliseconds;
     * oneTime moves on every accepted call, including dropped repeats.
     */
    private static long oneTime;
    private static long twoTime;
    private static String oldMsg;
    protected static Toast centerToast;
    private static long centerOneTime;
    private static long centerTwoTime;
    private static String centerOldMsg;

    public static void showGravityToast(Context context, String str) {
        if (context != null && !TextUtils.isEmpty(str)) {
            if (centerToast == null) {
                // Using the application context keeps the static Toast from holding on to the
                // calling activity.
                centerToast = new Toast(context.getApplicationContext());
                View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
                TextView tv = view.findViewById(R.id.toast_tip_tv);
                tv.setText(str);
                centerToast.setView(view);
                centerToast.setDuration(Toast.LENGTH_SHORT);
                //居中显示(gravity, x-offset, y-offset)
                centerToast.setGravity(Gravity.CENTER, 0, 0);
                centerToast.show();
                centerOldMsg = str;
                centerTwoTime = System.currentTimeMillis();
            } else {
                centerTwoTime = System.currentTimeMillis();
                // The same message within 1000 ms of the previous call is dropped; a different
                // message replaces the text and shows at once.
                if (str.equals(centerOldMsg)) {
                    if (centerTwoTime - centerOneTime > 1000) {
                        centerToast.show();
                    }
                } else {
                    centerOldMsg = str;
                    TextView tv = centerToast.getView().findViewById(R.id.toast_tip_tv);
                    tv.setText(str);
                    centerToast.show();
                }
            }
            centerOneTime = centerTwoTime;
        }
    }

    /**
     * 防止吐司连续弹出
     */
    public static void showToast(Context context, String str) {
        // A null context or empty text does nothing, and the timestamps stay as they were.
        if (context != null && !TextUtils.isEmpty(str)) {
            if (toast == null) {
                toast = new Toast(context.getApplicationContext());
                View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.toast_layout, null);
                TextView tv = view.findViewById(R.id.toast_tip_tv);
                tv.setText(str);
                toast.setView(view);

                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
                oldMsg = str;
                twoTime = System.currentTimeMillis();
            } else {
                twoTime = System.currentTimeMillis();
                if (str.equals(oldMsg)) {
                    // The gap is measured from the previous call, not the last shown toast: the
                    // same text at 0, 600 and 1200 ms shows only once, since each gap is 600.
                    if (twoTime - oneTime > 1000) {
                        toast.show();
                    }
                } else {
                    oldMsg = str;
                    TextView tv = toast.getView().findViewById(R.id.toast_tip_tv);
                    tv.setText(str);
                    toast.show();
                }
            }
            oneTime = twoTime;
        }
    }

    public static void showToast(Context context, int id) {
        // Resolves the string resource, then goes through the same repeat filter.
        showToast(context, context.getString(id));
    }

    /**
     * Only the bottom toast is cancelled; centerToast is left alone, and toast stays cached for
     * reuse.
     */
    public static void cancelToast() {
        if (toast != null)
            toast.cancel();
    }
}
