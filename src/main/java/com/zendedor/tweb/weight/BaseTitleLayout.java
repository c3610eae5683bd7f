/*
 * A vertical LinearLayout that inflates a title bar layout as its first child and sets its title,
 * left image and right text from raw XML attribute names read in the constructor. Each
 * construction also stores the screen size in static fields shared by every instance, and
 * getLayoutWidth scales the stored width. setTitle and showTitle change the bar later through
 * views found during construction.
 */
package com.zendedor.tweb.weight;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.utils.ToolUtil;

public class BaseTitleLayout extends LinearLayout {

    int mScreenOrientation = Configuration.ORIENTATION_UNDEFINED;

    private View titleView;
    private TextView titleTv;
    private ImageView leftImageView;

    /**
     * Static, so each new instance overwrites it and getLayoutWidth reads whatever the latest
     * construction stored; 1080 holds only until the first init runs.
     */
    static int mSWidth = 1080;

    static int mSHeight = 1920;

    static final double percentage = 0.875;
    private boolean heightAdjust;
    private boolean fullScreen;

    private void init(Context context) {
        mScreenOrientation = getResources().getConfiguration().orientation;
        // Orientation comes from the application context's configuration; in landscape the
        // ToolUtil width goes into mSHeight and the height into mSWidth, the reverse of the
        // portrait case.
        if (context.getApplicationContext().getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            mSWidth = ToolUtil.getWidth(context);
            mSHeight = ToolUtil.getHeight(context);
        } else {
            mSHeight = ToolUtil.getWidth(context);
            mSWidth = ToolUtil.getHeight(context);
        }
    }

    public BaseTitleLayout(Context context) {
        this(context, null);
    }

    public BaseTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        // With the one-argument constructor attrs is null, so attrs.getAttributeCount() throws
        // after the bar is added and its views found; the exception is printed and no attributes
        // are applied.
        try {
            setOrientation(LinearLayout.VERTICAL);
            // A null parent means the root's own layout_ attributes are ignored; addView then uses
            // LinearLayout's defaults, full width and wrapped height for a vertical layout.
            titleView = LayoutInflater.from(context).inflate(R.layout.base_layout_title, null);
            addView(titleView);
            titleTv = titleView.findViewById(R.id.title_tv);
            leftImageView = titleView.findViewById(R.id.close_iv);
            for (int index = 0; index < attrs.getAttributeCount(); index++) {
                // Attributes are matched by plain name, not through a styleable, and unknown names
                // are skipped; "icon" and "show_back" both set the left image's visibility, so the
                // later one in the set wins.
                switch (attrs.getAttributeName(index)) {
                    case "full_screen":
                        fullScreen = attrs.getAttributeBooleanValue(index, false);
                        break;
                    case "icon":

                        // A non-resource value gives -1, for which getDrawable throws; the outer
                        // catch then ends the loop and later attributes are not applied.
                        Drawable drawable = getResources().getDrawable(attrs.getAttributeResourceValue(index, -1));
                        if (drawable != null) {
                            leftImageView.setImageDrawable(drawable);
                            leftImageView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case "show_back":
                        boolean show_back = attrs.getAttributeBooleanValue(index, false);
                        leftImageView.setVisibility(show_back ? View.VISIBLE : View.GONE);
                        break;
                    case "title":// 获得文本标题
                        String title = attrText(attrs, index);
                        if (!TextUtils.isEmpty(title)) {
                            titleTv.setText(title);
                        }
                        break;
                    case "right_text":
                        String btnText = attrText(attrs, index);
                        if (!TextUtils.isEmpty(btnText)) {
                            TextView rightBtn = titleView.findViewById(R.id.right_title_tv);
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(btnText);
                        }
                        break;
                    case "height_adjust":
                        heightAdjust = attrs.getAttributeBooleanValue(index, false);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The attribute's string resource, or a literal string (which has no resource id) as it is.
     */
    private String attrText(AttributeSet attrs, int index) {
        int resId = attrs.getAttributeResourceValue(index, -1);
        return resId == -1 ? attrs.getAttributeValue(index) : getResources().getString(resId);
    }

    public void setTitle(String title) {
        // A null or empty title hides the whole bar rather than clearing the text; a later
        // non-empty title sets the text but does not show the bar again.
        if (!TextUtils.isEmpty(title)) {
            if (titleTv != null) titleTv.setText(title);
        } else {
            if (titleView != null) titleView.setVisibility(GONE);
        }
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
    }

    /**
     * 计算基础对话框的宽度
     *
     * @return 基础对话框的宽度
     */
    public static int getLayoutWidth() {
        // The result is truncated toward zero: with mSWidth 1080 it is 1080 × 0.875 = 945.
        return (int) (mSWidth * percentage);
    }

    public void showTitle(boolean visible) {
        // Only rl_title inside the bar is toggled, so this cannot bring back a bar hidden by
        // setTitle.
        titleView.findViewById(R.id.rl_title).setVisibility(visible ? VISIBLE : GONE);
    }
}
