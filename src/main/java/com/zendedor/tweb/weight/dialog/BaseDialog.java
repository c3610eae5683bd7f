/*
 * Builds three kinds of app dialogs: a loading dialog that shows a message, a two-button prompt,
 * and an agreement prompt whose scrollable body can hold clickable spans. Each comes from a nested
 * builder. Its setters only store resource ids or values, and its create() inflates a layout,
 * fills it and returns a new Dialog. Every create() ends in setDialogNotch, which lets the window
 * draw behind the status bar and into display cutouts over a transparent background. Button taps
 * pass the stored DialogInterface listeners which 0 for left and 1 for right, and nothing here
 * dismisses the dialog on a tap.
 */
package com.zendedor.tweb.weight.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.activity.CommonWebViewActivity;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.SpanUtil;
import com.zendedor.tweb.utils.ToolUtil;

/**
 * Adds nothing to Dialog itself; the constructors hand the context and theme straight through, and
 * the behaviour lives in the static helper and the nested builders.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Must run before the dialog is shown, since it sets FLAG_NOT_FOCUSABLE that only the show
     * listener clears; it replaces any OnShowListener set earlier, and a listener set after
     * create() replaces this one and the flag then stays.
     */
    private static void setDialogNotch(Dialog dialog) {
        Window window = dialog.getWindow();//获得dialog的window窗口
        if (window != null) {
            //设置窗口延伸到刘海区域
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                View decorView = window.getDecorView();
                // Lets the content lay out under the status bar; the transparent status-bar color
                // set below makes that area show the content.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                // setStatusBarColor takes effect only while this flag is set.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
                WindowManager.LayoutParams attributes = window.getAttributes();
                if (Build.VERSION_CODES.P <= Build.VERSION.SDK_INT) {
                    // P 版本刘海屏的短屏也可全屏显示配置
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                }
                // 把 LayoutParams 设置给窗口
                window.setAttributes(attributes);
            } else {
                // Before Lollipop there is no status-bar color API, so a translucent status bar is
                // used instead.
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Not focusable only while it shows; then it takes Back and outside touches again.
            dialog.setOnShowListener(d -> window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
            // Removes the theme's window background so only the inflated layout is drawn.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * setMsg must be called before create(), because the text is copied into the view there and
     * later changes to msg are not seen.
     */
    public static class LoadingBuilder {
        private Context mContext;
        private Dialog dialog;
        private String msg;

        public LoadingBuilder(Context context) {
            mContext = context;
        }

        /**
         * Null until create() runs; each create() replaces it with a new dialog.
         */
        public Dialog getDialog() {
            return dialog;
        }

        public LoadingBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        public Dialog create() {
            dialog = new Dialog(mContext, R.style.common_Dialog);
            View view = LayoutInflater.from(
                    mContext).inflate(R.layout.dialog_loading,
                    null);
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Consumes Back events with no repeat, which covers the down and the up of a
                    // normal press, so such a press does not cancel the dialog; other keys go to
                    // default handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            TextView textView = view.findViewById(R.id.loading_tv);
            // A null msg leaves the text empty.
            textView.setText(msg);
            setDialogNotch(dialog);
            return dialog;
        }
    }

    /**
     * Int fields left at 0 mean not set, and create() then keeps the layout's defaults or hides
     * views. Texts and colors are read only in create(), but the listeners are read when a button
     * is tapped, so setting them after create() still takes effect.
     */
    public static class CommonBuilder {
        private Context mContext;
        private Dialog dialog;
        private int titleId;
        private int contentId;
        private int leftcontentId;
        private int rightcontentId;

        public int getRightBgColor() {
            return rightBgColor;
        }

        public void setRightBgColor(int rightBgColor) {
            this.rightBgColor = rightBgColor;
        }

        /**
         * A color value, not a resource id; 0 keeps the layout's background.
         */
        private int rightBgColor; //右边按钮背景色
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;
        /**
         * Passed straight to setTextColor, so it holds a color value, not a resource id; 0 keeps
         * the layout color, so fully transparent black cannot be chosen.
         */
        private int rightColor;//右边按钮颜色

        public CommonBuilder setTitle(int id) {
            titleId = id;
            return this;
        }

        public CommonBuilder setContent(int id) {
            contentId = id;
            return this;
        }

        public CommonBuilder setLeftcontent(int id) {
            leftcontentId = id;
            return this;
        }


        public CommonBuilder setRightcontent(int id) {
            rightcontentId = id;
            return this;
        }
        public CommonBuilder setRightColor(int id) {
            rightColor = id;
            return this;
        }

        public CommonBuilder setLeftListener(
                DialogInterface.OnClickListener listener) {
            leftListener = listener;
            return this;
        }

        /**
         * Returns void, unlike the other setters, so it has to end any chain of calls.
         */
        public void setRightListener(
                DialogInterface.OnClickListener listener) {
            rightListener = listener;
        }

        public CommonBuilder(Context context) {
            mContext = context;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public Dialog create() {
            dialog = new Dialog(mContext, R.style.common_Dialog);
            View view = LayoutInflater.from(
                    mContext).inflate(R.layout.dialog_common,
                    null);
            int screenWidth = ToolUtil.getWidth(mContext);
            int screenHeight = ToolUtil.getHeight(mContext);
            // The content view is sized to the width and height ToolUtil returns instead of
            // wrapping the layout.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
            dialog.setContentView(view, layoutParams);

            TextView title_tv = view.findViewById(R.id.title_tv);
            TextView content_tv = view.findViewById(R.id.content_tv);
            TextView left_tv = view.findViewById(R.id.left_tv);
            TextView right_tv = view.findViewById(R.id.right_tv);
            View line = view.findViewById(R.id.line);

            // A positive id sets the title and -1 hides it; 0 or any other value leaves the
            // layout's title text visible.
            if (titleId > 0) {
                title_tv.setText(mContext.getResources().getString(
                        titleId));
            }

            if (titleId == -1) {
                title_tv.setVisibility(View.GONE);
            }

            // 0 hides the body text; any other id shows it, even if the layout hid it.
            if (contentId != 0) {
                String contentStr = mContext.getResources().getString(
                        contentId);
                content_tv.setVisibility(View.VISIBLE);
                content_tv.setText(contentStr);
            } else {
                content_tv.setVisibility(View.GONE);
            }

            // With no right label both the right button and the divider go, leaving the left
            // button alone.
            if (rightcontentId != 0) {
                right_tv.setVisibility(View.VISIBLE);
                right_tv.setText(mContext.getResources().getString(
                        rightcontentId));
            } else {
                right_tv.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }

            // The left button is never hidden; 0 keeps the layout's label.
            if (leftcontentId != 0) {
                left_tv.setText(mContext.getResources().getString(
                        leftcontentId));
            }
            // For both colors 0 is the not-set marker.
            if(rightColor != 0){
                right_tv.setTextColor(rightColor);
            }
            if(rightBgColor != 0){
                right_tv.setBackgroundColor(rightBgColor);
            }
            left_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only notifies: the dialog stays open unless the listener dismisses it.
                    if (leftListener != null)
                        leftListener.onClick(dialog, 0);
                }
            });
            right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightListener != null)
                        rightListener.onClick(dialog, 1);
                }
            });
            setDialogNotch(dialog);
            return dialog;
        }
    }

    /**
     * Works like CommonBuilder, but the body sits in a ScrollView of fixed pixel height. When keys
     * are given, the body becomes spans that open agreement pages in CommonWebViewActivity. There
     * are no color options.
     */
    public static class AgreementCommonBuilder {
        private Context mContext;
        private Dialog dialog;
        private int titleId;
        private int contentId;
        private int leftcontentId;
        private int rightcontentId;
        private DialogInterface.OnClickListener leftListener;
        private DialogInterface.OnClickListener rightListener;
        private int viewHeight;
        private String[] keys;

        public AgreementCommonBuilder setTitle(int id) {
            titleId = id;
            return this;
        }

        /**
         * Returns void and is read only in create(); null or an empty array makes the content
         * plain text.
         */
        public void setKeys(String[] keys) {
            this.keys = keys;
        }

        public AgreementCommonBuilder setContent(int id) {
            contentId = id;
            return this;
        }


        public AgreementCommonBuilder setLeftcontent(int id) {
            leftcontentId = id;
            return this;
        }


        public AgreementCommonBuilder setRightcontent(int id) {
            rightcontentId = id;
            return this;
        }

        public AgreementCommonBuilder setHeight(int height) {
            viewHeight = height;
            return this;
        }

        public AgreementCommonBuilder setLeftListener(
                DialogInterface.OnClickListener listener) {
            leftListener = listener;
            return this;
        }

        public void setRightListener(
                DialogInterface.OnClickListener listener) {
            rightListener = listener;
        }

        public AgreementCommonBuilder(Context context) {
            mContext = context;
        }

        public Dialog getDialog() {
            return dialog;
        }

        public Dialog create() {
            dialog = new Dialog(mContext, R.style.common_Dialog);
            View view = LayoutInflater.from(
                    mContext).inflate(R.layout.dialog_agreement,
                    null);
            int w = ToolUtil.getWidth(mContext);
            int h = ToolUtil.getHeight(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(w, h);
            dialog.setContentView(view, layoutParams);
            ScrollView scrollView = view.findViewById(R.id.scrollview);
            // viewHeight is in pixels and is 0 if setHeight was never called. These params
            // replace the XML ones, and the ScrollView's parent must be a LinearLayout.
            LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, viewHeight);
            scrollView.setLayoutParams(scrollViewParams);
            TextView title_tv = view.findViewById(R.id.title_tv);
            TextView content_tv = view.findViewById(R.id.content_tv);
            TextView left_tv = view.findViewById(R.id.left_tv);
            TextView right_tv = view.findViewById(R.id.right_tv);
            View line = view.findViewById(R.id.line);

            // Unlike CommonBuilder, any nonzero id is loaded as a string and there is no value
            // that hides the title.
            if (titleId != 0) {
                String title = mContext.getResources().getString(titleId);
                title_tv.setText(title);
            }

            if (contentId != 0) {
                // SpanUtil gets the text, a color, the view and the keys, and calls back with an
                // index when a span is tapped.
                if (keys != null && keys.length > 0) {
                    String content = mContext.getResources().getString(contentId);
                    SpanUtil.getInstance().setOnClickAndColor(content, Color.parseColor("#E51833"), content_tv,
                            new SpanUtil.OnViewClick() {
                                @Override
                                public void onItemOnclick(View v, int index) {
                                    // Index 0 opens the platform protocol page and 1 the privacy
                                    // protocol page, both under URLConfig.WEB_URL; any other index
                                    // leaves webUrl empty and nothing opens.
                                    String webUrl = "";
                                    if (index == 0) {//用户协议
                                        webUrl = URLConfig.WEB_URL + "#/pages/protocol/platformProtocol?f=app";
                                    } else if (index == 1) {//隐私政策
                                        webUrl = URLConfig.WEB_URL + "#/pages/protocol/privacyProtocol?f=app";
                                    }
                                    if (!TextUtils.isEmpty(webUrl)) {
                                        //跳转到web
                                        CommonWebViewActivity.start(mContext, webUrl);
                                    }
                                }
                            }, keys);
                } else {
                    String content = mContext.getResources().getString(contentId);
                    content_tv.setVisibility(View.VISIBLE);
                    content_tv.setText(content);
                }
            } else {
                content_tv.setVisibility(View.GONE);
            }
            // Same rule as CommonBuilder: no right label hides both the right button and the
            // divider.
            if (rightcontentId != 0) {
                right_tv.setVisibility(View.VISIBLE);
                right_tv.setText(mContext.getResources().getString(rightcontentId));
            } else {
                right_tv.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            if (leftcontentId != 0) {
                left_tv.setText(mContext.getResources().getString(leftcontentId));
            }
            left_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, as in CommonBuilder; which is 0 here and 1 for the right
                    // button.
                    if (leftListener != null)
                        leftListener.onClick(dialog, 0);
                }
            });
            right_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (rightListener != null)
                        rightListener.onClick(dialog, 1);
                }
            });
            setDialogNotch(dialog);
            return dialog;
        }
    }
}
