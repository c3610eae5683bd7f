/*
 * Styles a TextView's text with clickable, colored or bold spans. setdataColor,
 * setdataColorAndBold and setOnClickAndColor build a SpannableString over the whole text and span
 * the first occurrence of each target substring. They then set the text and install
 * LinkMovementMethod, which is what routes taps to ClickableSpan.onClick. Clicks reach an
 * OnViewClick callback carrying either the TextView id or the target's index. The two inner span
 * classes differ only in drawing: ColorSpan paints its own color, NOLineColorSpan keeps the
 * existing color, and both drop the underline.
 */
package com.zendedor.tweb.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class SpanUtil {
    /**
     * Created on the first getInstance call without synchronization; the public constructor still
     * allows other instances.
     */
    public static SpanUtil spanUtil;
    private OnViewClick viewClick;

    public SpanUtil() {
    }

    public static SpanUtil getInstance() {
        if (spanUtil == null) {
            spanUtil = new SpanUtil();
        }
        return spanUtil;
    }

    public void setdataColorAndBold(String data, String colorData, int color, final TextView tv,
                                    final OnViewClick viewClick) {
        // Only the first occurrence of colorData is styled; for example, data "Read the terms" and
        // colorData "terms" give start 9 and end 14. When colorData is absent, start is -1 and no
        // span is added, so the text shows plain.
        int start = data.indexOf(colorData);
        int end = start + colorData.length();
        LogUtil.e("start = " + start + "  end = " + end);
        SpannableString style = new SpannableString(data);
        NOLineColorSpan spanClick = new NOLineColorSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (viewClick != null) {
                    // The callback receives the TextView's id as its second argument, not an
                    // index.
                    viewClick.onItemOnclick(widget, tv.getId());
                }
            }
        };
        if (start != -1) {
            style.setSpan(spanClick, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//必须是clickableSpan这个样式
        }
        if (start != -1 && end != -1) {
            style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style.setSpan(new StyleSpan(Typeface.BOLD), start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(style);

        // A transparent highlight hides the tint LinkMovementMethod draws over a pressed span.
        tv.setHighlightColor(Color.parseColor("#00000000"));     // 必须高亮颜色为透明色
        // Without a link movement method, taps never reach the ClickableSpan.
        tv.setMovementMethod(LinkMovementMethod.getInstance());  // 必须
    }

    /**
     * Same as setdataColorAndBold but without bold and without clearing the highlight color, so a
     * pressed span can show the default tint.
     */
    public void setdataColor(String data, String colorData, int color, final TextView tv, final OnViewClick viewClick) {
        int start = data.indexOf(colorData);
        int end = start + colorData.length();
        LogUtil.e("start = " + start + "  end = " + end);
        SpannableString style = new SpannableString(data);
        NOLineColorSpan spanClick = new NOLineColorSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (viewClick != null) {
                    viewClick.onItemOnclick(widget, tv.getId());
                }
            }
        };
        if (start != -1) {
            style.setSpan(spanClick, start, end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//必须是clickableSpan这个样式
        }
        if (start != -1 && end != -1) {
            style.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tv.setText(style);
        tv.setMovementMethod(LinkMovementMethod.getInstance());  // 必须
    }

    public void interceptHyperLink(final TextView tv, String URL) {
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();
        int spanStart = 0;
        int spanEnd = 0;
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            if (urls.length == 0) {
                return;
            }
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan url : urls) {
                if (url.getURL().indexOf("http://") == 0) {
                    spanStart = sp.getSpanStart(url);
                    spanEnd = sp.getSpanEnd(url);
                }
            }
            // The text is replaced here and again below by the styled string.
            tv.setText(URL);
        }
        SpannableString style = new SpannableString(URL);
        NOLineColorSpan spanClick = new NOLineColorSpan() {
            @Override
            public void onClick(@NonNull View widget) {
            }
        };
        // A range starting or ending at 0, or reaching past the new text, is left unstyled.
        if (spanStart != 0 && spanEnd != 0 && spanEnd <= style.length()) {
            style.setSpan(spanClick, spanStart, spanEnd,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//必须是clickableSpan这个样式
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#ff5a05")), spanStart,
                    spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }
        tv.setText(style);
    }

    public void setOnClickAndColor(String data, int color, final TextView tv, final OnViewClick
            viewClick, String... colorData) {
        // Each target is found separately, by its first occurrence. A missing target is skipped
        // but keeps its index, so callbacks get the target's position in colorData; with targets
        // ("a", "b"), a tap on b passes 1.
        int size = colorData.length;

        SpannableString style = new SpannableString(data);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                int start = data.indexOf(colorData[i]);
                int end = start + colorData[i].length();
                if (start != -1 && end != -1) {
                    // The anonymous class can only capture an effectively final variable, so the
                    // loop index is copied.
                    int finalI = i;
                    ColorSpan spanClick = new ColorSpan(color) {
                        @Override
                        public void onClick(@NonNull View widget) {
                            super.onClick(widget);
                            if (viewClick != null) {
                                viewClick.onItemOnclick(widget, finalI);
                            }
                        }
                    };
                    style.setSpan(spanClick, start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//必须是clickableSpan这个样式

                }
            }
        }
        tv.setText(style);

        tv.setHighlightColor(Color.parseColor("#00000000"));     // 必须高亮颜色为透明色
        tv.setMovementMethod(LinkMovementMethod.getInstance());  // 必须
    }

    /**
     * Paints the span with its own color instead of the TextView's link color and removes the
     * underline; onClick is empty, so subclasses supply the behavior.
     */
    public class ColorSpan extends ClickableSpan {

        int color;

        public ColorSpan(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint ds) {  //设置文字颜色
            ds.setColor(color);
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {

        }
    }

    /**
     * Skips the base class drawing, so the text keeps its normal color, or that of a
     * ForegroundColorSpan over it, and has no underline.
     */
    public class NOLineColorSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {  //去掉下划线
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(@NonNull View widget) {
        }
    }

    /**
     * p is the TextView id when called from setdataColor and setdataColorAndBold, and the target
     * index when called from setOnClickAndColor.
     */
    public interface OnViewClick {
        void onItemOnclick(View v, int p);
    }
}
