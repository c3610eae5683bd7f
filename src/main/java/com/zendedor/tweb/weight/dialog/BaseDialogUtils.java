/*
 * Static shortcuts that copy each argument into the matching BaseDialog builder and return its
 * create() result, so one call yields a configured dialog that the caller still has to show and
 * dismiss.
 */
package com.zendedor.tweb.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class BaseDialogUtils {
    /**
     * rightColor is a color value, with 0 keeping the layout color; this path has no parameter for
     * the right background color.
     */
    public static Dialog CommonDialog(Context context, int titleId, int contentId, int leftContentId, int rightContentId, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, int rightColor) {
        BaseDialog.CommonBuilder builder = new BaseDialog.CommonBuilder(context);
        builder.setTitle(titleId);
        builder.setContent(contentId);
        builder.setLeftcontent(leftContentId).setRightcontent(rightContentId);
        // setRightListener returns void, so it has to come last in this chain.
        builder.setLeftListener(leftListener).setRightListener(rightListener);
        builder.setRightColor(rightColor);
        return builder.create();
    }

    /**
     * viewHeight is the ScrollView height in pixels; called with no keys, the varargs array is
     * empty and the content shows as plain text.
     */
    public static Dialog AgreementCommonDialog(Context context, int titleId, int contentId, int leftContentId, int rightContentId, DialogInterface.OnClickListener leftListener, DialogInterface.OnClickListener rightListener, int viewHeight, String... keys) {
        BaseDialog.AgreementCommonBuilder builder = new BaseDialog.AgreementCommonBuilder(context);
        builder.setTitle(titleId);
        builder.setContent(contentId);
        builder.setLeftcontent(leftContentId).setRightcontent(rightContentId);
        builder.setLeftListener(leftListener).setRightListener(rightListener);
        builder.setHeight(viewHeight);
        builder.setKeys(keys);
        return builder.create();
    }



    /**
     * The dialog ignores outside touches and normal Back presses, so the caller has to dismiss it.
     */
    public static Dialog LoadingDialog(Context context, String msg) {
        BaseDialog.LoadingBuilder builder = new BaseDialog.LoadingBuilder(context);
        builder.setMsg(msg);
        return builder.create();
    }


}
