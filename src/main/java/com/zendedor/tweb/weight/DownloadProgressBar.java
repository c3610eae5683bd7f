/*
 * A ProgressBar that reserves space above the bar for an indicator drawable, moves that indicator
 * along to the end of the progress, and draws a progress label inside it. onMeasure adds the
 * indicator height. onDraw pushes the progress drawable's layers down by that height and resizes
 * the progress layer from the current progress. It then lets ProgressBar draw and translates the
 * canvas so the indicator and label sit at the progress end. The label comes from an optional
 * Formatter or else is a rounded percentage. Text styling comes from styled attributes and can be
 * changed later through setters.
 */
package com.zendedor.tweb.weight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.zendedor.tweb.R;

public class DownloadProgressBar extends ProgressBar {

    private Drawable mIndicator;
    /**
     * The 5 is replaced in the constructor by the progressTextOffset attribute, which defaults to
     * 0; onDraw subtracts it from the indicator's x position.
     */
    private int mOffset = 5;
    private Formatter mFormatter;
    private TextPaint mTextPaint;


    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public DownloadProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.density = getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // These settings are defaults for the styled attributes read below; setTextSize takes
        // pixels, so 10 means 10 px.
        mTextPaint.setTextSize(10);
        mTextPaint.setFakeBoldText(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgressBar, defStyle, 0);
        if (null != a) {
            mTextPaint.setTextSize(a.getDimension(R.styleable.DownloadProgressBar_progressTextSize, 10));
            mTextPaint.setColor(a.getColor(R.styleable.DownloadProgressBar_progressTextColor, Color.WHITE));
            // 0, 1 and 2 map to LEFT, CENTER and RIGHT; any other value keeps the CENTER set
            // above.
            int align = a.getInt(R.styleable.DownloadProgressBar_progressTextAlign, 1);
            if (align == 0) {
                mTextPaint.setTextAlign(Paint.Align.LEFT);
            } else if (align == 1) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
            } else if (align == 2) {
                mTextPaint.setTextAlign(Paint.Align.RIGHT);
            }

            // 0 is plain, 1 is fake bold and 2 is slanted by a -0.25 skew; other values keep the
            // fake bold set earlier.
            switch (a.getInt(R.styleable.DownloadProgressBar_progressTextStyle, 1)) {
                case 0:
                    mTextPaint.setTextSkewX(0);
                    mTextPaint.setFakeBoldText(false);
                    break;
                case 1:
                    mTextPaint.setTextSkewX(0);
                    mTextPaint.setFakeBoldText(true);
                    break;
                case 2:
                    mTextPaint.setTextSkewX(-0.25f);
                    mTextPaint.setFakeBoldText(false);
                    break;
            }

            // With no indicator attribute mIndicator stays null, and measuring and drawing then
            // act as for a plain ProgressBar.
            setProgressIndicator(a.getDrawable(R.styleable.DownloadProgressBar_progressIndicator));
            mOffset = (int) a.getDimension(R.styleable.DownloadProgressBar_progressTextOffset, 0);

            // The TypedArray is recycled only after every attribute has been read.
            a.recycle();
        }
    }


    public void setProgressIndicator(Drawable drawable) {
        mIndicator = drawable;
        // Bounds are set only when empty, so bounds a caller gave are kept. getIndicatorWidth and
        // getIndicatorHeight read these bounds, not the intrinsic size.
        if (mIndicator != null && mIndicator.getBounds().isEmpty()) {
            mIndicator.setBounds(0, 0, mIndicator.getIntrinsicWidth(), mIndicator.getIntrinsicHeight());
        }
    }

    public void setTextFormatter(Formatter formatter) {
        mFormatter = formatter;
    }


    public void setOffset(int offset) {
        mOffset = offset;
    }

    public void setTextColor(int textColor) {
        mTextPaint.setColor(textColor);
    }

    public void setTextSize(float textSize) {
        mTextPaint.setTextSize(textSize);
    }

    public void setTextBold(boolean isBold) {
        mTextPaint.setFakeBoldText(isBold);
    }

    public void setTextAlign(Paint.Align align) {
        mTextPaint.setTextAlign(align);
    }


    public void setPaint(TextPaint paint) {
        // The whole paint is replaced, so styling applied earlier through the setters stays on the
        // old paint; later setters act on this one.
        mTextPaint = paint;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mIndicator != null) {
            // The extra height is the room that onDraw opens above the bar for the indicator.
            setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + getIndicatorHeight());
        }
    }

    private int getIndicatorWidth() {
        // copyBounds returns a copy, so reading the width leaves the drawable's bounds untouched.
        return (mIndicator == null ? 0 : mIndicator.copyBounds().width());
    }

    private int getIndicatorHeight() {
        return (mIndicator == null ? 0 : mIndicator.copyBounds().height());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable progress = getProgressDrawable();
        if (mIndicator != null) {
            if (progress instanceof LayerDrawable) {
                //For a layer drawable set up in XML, we need to adjust the bounds to leave room for the indicator
                LayerDrawable layerDrawable = (LayerDrawable) progress;
                for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                    // Each layer's bounds rectangle is edited in place rather than through
                    // setBounds. The top is assigned first, so height() on the next line is read
                    // from the moved top.
                    layerDrawable.getDrawable(i).getBounds().top = getIndicatorHeight();
                    layerDrawable.getDrawable(i).getBounds().bottom = layerDrawable.getDrawable(i).getBounds().height() + getIndicatorHeight();
                }
            } else {
                if (progress != null) {
                    // The non-layer case takes the top from the indicator's intrinsic height, not
                    // from its bounds.
                    progress.getBounds().top = mIndicator.getIntrinsicHeight();
                    progress.getBounds().bottom = progress.getBounds().height() + getIndicatorHeight();
                }
            }
        }
        // This must run before super.onDraw, so the progress layer is drawn at the width that
        // matches the current progress.
        updateProgressBar();

        super.onDraw(canvas);
        if (mIndicator != null) {
            canvas.save();
            //Check if there is a progress drawable layer to find the position of the progress indicator
            int position = 0;
            if (progress instanceof LayerDrawable) {
                Drawable layer = ((LayerDrawable) progress).findDrawableByLayerId(R.id.progress);
                // The fallback scales by progress over max. Example: right 400, progress 25 of 100
                // gives 100.
                position = (layer != null) ? layer.getBounds().right : Math.round(progress.getBounds().right * getScale(getProgress()));
            } else {
                if (progress != null) {
                    // A non-layer progress drawable gives its full right edge, whatever the
                    // progress.
                    position = progress.getBounds().right;
                }
            }

            // This centres the indicator on position. Example: position 100, indicator width 40,
            // offset 5, left padding 8 gives 100 - 20 - 5 + 8 = 83. The save/restore pair keeps
            // the shift from reaching later drawing.
            canvas.translate(position - getIndicatorWidth() / 2 - mOffset + getPaddingLeft(), 0);

            mIndicator.draw(canvas);

            // The default label rounds the scale to a whole percent, so progress 50 of max 200
            // gives "25%"; a Formatter gets the raw progress instead.
            String progressStr = mFormatter != null ? mFormatter.getText(getProgress()) : Math.round(getScale(getProgress()) * 100) + "%";
            // Coordinates are in the shifted canvas, so x is the indicator's horizontal middle; y
            // is the text baseline, placed one pixel below the indicator's vertical middle.
            canvas.drawText(progressStr, getIndicatorWidth() / 2, getIndicatorHeight() / 2 + 1, mTextPaint);

            canvas.restore();
        }
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // This forces a redraw, so the indicator and label move with the new value.
        invalidate();
    }

    private float getScale(int progress) {
        float scale = 0;
        // A max of zero or less gives 0, which avoids dividing by zero; otherwise 30 of 120 gives
        // 0.25.
        if (getMax() > 0) {
            scale = progress / (float) getMax();
        }
        return scale;
    }

    private void updateProgressBar() {
        Drawable progress = getProgressDrawable();
        if (progress instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) progress;
            float scale = getScale(getProgress());
            Drawable progressDrawable = layerDrawable.findDrawableByLayerId(R.id.progress);
            final int width = layerDrawable.getBounds().right - layerDrawable.getBounds().left;
            if (progressDrawable != null) {
                Rect progressBounds = progressDrawable.getBounds();
                // The progress layer spans the whole layer drawable's width times the scale,
                // rounded half up: width 400 at scale 0.25 gives right = left + 100.
                progressBounds.right = progressBounds.left + (int) (width * scale + 0.5f);
                progressDrawable.setBounds(progressBounds);
            }

            // The pattern layer follows the progress layer's bounds, inset by one pixel on each
            // side.
            final Drawable backgroundDrawable = layerDrawable.findDrawableByLayerId(R.id.pattern);
            if (backgroundDrawable != null) {
                if (progressDrawable != null) {
                    // match the bounds of the background drawable to the current progress drawable.
                    Rect clipBounds = progressDrawable.copyBounds();

                    int backgroundLeftOffset = 1;
                    int backgroundRightOffset = 1;

                    // if the clipping rectangle is already as small as can get, don't do any clipping
                    if (clipBounds.left + backgroundLeftOffset > clipBounds.right) {
                        backgroundLeftOffset = 0;
                    }
                    if (clipBounds.right - backgroundRightOffset < 0) {
                        backgroundRightOffset = 0;
                    }

                    clipBounds.left += backgroundLeftOffset;
                    clipBounds.right -= backgroundRightOffset;
                    backgroundDrawable.setBounds(clipBounds);
                } else {
                    // Without a progress layer, the pattern layer itself is resized to the
                    // progress.
                    Rect progressBounds = backgroundDrawable.getBounds();
                    progressBounds.right = progressBounds.left + (int) (width * scale + 0.5f);
                    backgroundDrawable.setBounds(progressBounds);
                }
            }
        }
    }

    public interface Formatter {
        String getText(int progress);
    }
}
