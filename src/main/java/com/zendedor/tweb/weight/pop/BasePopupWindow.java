/*
 * The constructor fixes the order of setup. It builds the view through the subclass hook, wraps it
 * at the given size, and makes the popup focusable and closable by outside touches. It also wires
 * the subclass's click-to-dismiss view to dismiss. showPopupWindow centres the popup over the
 * anchor's window before it animates. Any dismissal, whether by back, by an outside touch or by
 * dismiss(), reaches the optional OnDismissListener.
 */
package com.zendedor.tweb.weight.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * Base of the app's popups: wraps the view from onCreatePopupView() in a CommonBasePopupWindow of
 * the given size, plays the show animation on initAnimaView() and reports dismissal.
 */
public abstract class BasePopupWindow implements BasePopup {
    protected CommonBasePopupWindow mPopupWindow;
    private final Activity mContext;
    private final View mPopupView;
    private OnDismissListener mOnDismissListener;

    public interface OnDismissListener {
        void onDismiss();
    }

    public BasePopupWindow(Activity context, int width, int height) {
        mContext = context;
        // onCreatePopupView and getClickToDismissView run inside this constructor, before the
        // subclass's own fields are initialised, so they must not rely on those fields.
        mPopupView = onCreatePopupView();
        mPopupWindow = new CommonBasePopupWindow(mPopupView, width, height);
        // A transparent background drawable (colour 0) is set, so the popup window itself draws
        // nothing behind the popup view.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        // The listener field is read at dismissal time, so setOnDismissListener may be called at
        // any point before the popup closes.
        mPopupWindow.setOnDismissListener(() -> {
            if (mOnDismissListener != null) {
                mOnDismissListener.onDismiss();
            }
        });
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            dismissView.setOnClickListener(v -> dismiss());
        }
    }

    protected abstract Animation initShowAnimation();

    public abstract View getClickToDismissView();

    public View getPopupWindowView() {
        return mPopupView;
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Inflates with no parent, so the layout's own root size does not apply; the window size comes
     * from the width and height given to the constructor.
     */
    protected View createPopupById(int layoutId) {
        return LayoutInflater.from(mContext).inflate(layoutId, null);
    }

    /** false keeps the popup up on back and on taps outside it. */
    public void setBackPressEnable(boolean enable) {
        mPopupWindow.setFocusable(enable);
        mPopupWindow.setOutsideTouchable(enable);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    public void showPopupWindow(View anchor) {
        // The popup is shown before the animation starts, so the animated view is already
        // attached. A null animation or a null view skips animating.
        mPopupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
        Animation animation = initShowAnimation();
        View animaView = initAnimaView();
        if (animation != null && animaView != null) {
            animaView.startAnimation(animation);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void dismiss() {
        mPopupWindow.dismiss();
    }
}
