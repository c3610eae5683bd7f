/*
 * A ProgressBar that draws all of itself without calling super.onDraw: a rounded track, the
 * reached part over it, and a pointer bitmap above the progress end with the progress text inside.
 * A white-centred circle marks the progress end. The constructor loads the pointer bitmap and
 * derives the circle radius and vertical margin from it; no XML attributes are read despite the
 * helper's name. onMeasure works out the height from the bitmap and stores mRealWidth, which
 * onDraw uses as the full track length.
 */
package com.zendedor.tweb.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.zendedor.tweb.R;

public class HorizontalProgressBar extends ProgressBar {

    private Bitmap mBitmap;
    private float indicatorBitmapHeight;
    private float indicatorBitmapWidth;

    private float marginHeight;
    private float circleRadius;

    /**
     * 画笔
     */
    protected Paint mPaint = new Paint();

    /**
     * text ，color，size
     */
    protected int mTextColor = DEFAULT_TEXT_COLOR;
    /**
     * Field initializers run after the ProgressBar constructor, so getResources is available here;
     * the result is in pixels.
     */
    protected int mTextSize = sp2px(DEFAULT_TEXT_SIZE);

    /**
     * reached bar height and color
     */
    /**
     * 进度条高度
     */
    protected float mReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_REACHED_PROGRESS_BAR);
    /**
     * 进度条颜色
     */
    protected int mReachedBarColor = DEFAULT_COLOR_REACHED_COLOR;

    /**
     * unreached bar height and color
     */
    /**
     * 不可以到达进度条高度
     */
    protected int mUnReachedProgressBarHeight = dp2px(DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR);
    /**
     * 不可以到达进度条颜色
     */
    protected int mUnReachedBarColor = DEFAULT_COLOR_UNREACHED_COLOR;
    /**
     * These are compile-time constants, so the initializers above can use them before this
     * declaration.
     */
    private static final int DEFAULT_COLOR_UNREACHED_COLOR = 0xffe0e0e0;
    private static final int DEFAULT_COLOR_REACHED_COLOR = 0xfffa5356;
    private static final int DEFAULT_TEXT_COLOR = 0xffffffff;
    private static final int DEFAULT_TEXT_SIZE = 12;
    private static final int DEFAULT_HEIGHT_REACHED_PROGRESS_BAR = 14;
    private static final int DEFAULT_HEIGHT_UNREACHED_PROGRESS_BAR = 14;

    private static final int DEFAULT_CIRCLE_COLOR = 0xff3f51b5;

    /**
     * This hides View.VISIBLE inside this class, with the same value 0.
     */
    protected static final int VISIBLE = 0;

    protected int mCircleColor = DEFAULT_CIRCLE_COLOR;

    /**
     * if show bar text
     */
    protected boolean mIfDrawText = true;

    /**
     * view 真实的宽度
     */
    protected int mRealWidth;
    private int i = 0;
    private Shader shader;
    /**
     * One rectangle is reused for every round rect, so drawing allocates none.
     */
    private RectF rectF = new RectF();


    public HorizontalProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // mBitmap must be loaded before measuring or drawing, since both read its size.
        obtainStyledAttributes(attrs, context);
        mPaint.setTextSize(mTextSize);
        mPaint.setColor(mTextColor);
        mPaint.setAntiAlias(true);
    }

    /**
     * 加载指针图片并计算圆点半径与边距
     *
     * @param attrs
     */
    private void obtainStyledAttributes(AttributeSet attrs, Context context) {
        // 加载指针图片
        mBitmap = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_download_tips );

        indicatorBitmapHeight = mBitmap.getHeight();
        indicatorBitmapWidth = mBitmap.getWidth();

        circleRadius = dp2px(10);

        // Example at density 2: radius 20 px and reached height 28 px give 20 - 14 + 4 = 10 px.
        marginHeight = circleRadius - mReachedProgressBarHeight / 2 + dp2px(2);

    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the spec size in any mode; mRealWidth removes the horizontal padding from
        // it.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
        mRealWidth = getMeasuredWidth() - getPaddingRight() - getPaddingLeft();
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            // 计算出所需要的高度
            float textHeight = mPaint.descent() - mPaint.ascent();
            // Padding plus the taller of the bars and the text, plus 1.5 times the bitmap height.
            // Example: no padding, bars 28, text 32 and bitmap 60 give 32 + 90 = 122; the compound
            // += truncates the double back to int.
            result = (int) (getPaddingTop() + getPaddingBottom()
                    + Math.max(Math.max(mReachedProgressBarHeight,
                    mUnReachedProgressBarHeight), Math.abs(textHeight)));
            result += mBitmap.getHeight() * 1.5;
            if (mode == MeasureSpec.AT_MOST) {
                // AT_MOST caps the desired height at the spec size.
                result = Math.min(result, size);
            }

        }

        return result;
    }

    @Override
    protected synchronized void onDraw(final Canvas canvas) {
        // Paired with restore at the end, so the padding shift does not carry over into later
        // drawing.
        canvas.save();

        // 将位置移动画paddingLeft,paddingTop
        canvas.translate(getPaddingLeft(), getPaddingTop());

        //计算比例
        float radio = getProgress() * 1.0f / getMax();

        //当前进度右侧位置
        float progressX = (int) (radio * mRealWidth);

        // 当前进度百分比
        String text = getProgress() + "%";

        // The full-width track is drawn first so the reached part covers it; both bars sit below
        // the pointer bitmap plus marginHeight, minus the vertical padding.
        mPaint.setColor(mUnReachedBarColor);
        rectF.set(0, 0 - getPaddingTop() - getPaddingBottom() + indicatorBitmapHeight + marginHeight, mRealWidth, -getPaddingBottom() + mReachedProgressBarHeight + indicatorBitmapHeight + marginHeight);
        // The corner radii are fixed at 25 pixels, not scaled by density.
        canvas.drawRoundRect(rectF, 25, 25, mPaint);


        // 绘制已经到达的进度条
        if (progressX > -1) {
            // This holds for any non-negative progress, so at zero a zero-width reached bar is
            // still drawn.
            mPaint.setColor(mReachedBarColor);
            rectF.set(0, 0 - getPaddingTop() - getPaddingBottom() + indicatorBitmapHeight + marginHeight, progressX, -getPaddingBottom() + mReachedProgressBarHeight + indicatorBitmapHeight + marginHeight);
            canvas.drawRoundRect(rectF, 25, 25, mPaint);
        }

        // 绘制指针
        canvas.drawBitmap(mBitmap, progressX - indicatorBitmapWidth / 2, 0, mPaint);

        // 绘制进度百分比
        mPaint.setColor(mTextColor);
        // The text is the raw progress with "%" appended, a true percentage only when max is 100.
        // It is centred on progressX, with its baseline at half the bitmap height plus 2 dp.
        canvas.drawText(text, progressX - mPaint.measureText(text) / 2, indicatorBitmapHeight / 2 + dp2px(2), mPaint);

        mPaint.setColor(mReachedBarColor);
        // The circle sits on the bar's vertical middle at progressX, with a 10 dp radius, in the
        // reached color.
        canvas.drawCircle(progressX, mReachedProgressBarHeight / 2 - getPaddingBottom() + indicatorBitmapHeight + marginHeight, circleRadius, mPaint);

        mPaint.setColor(Color.parseColor("#FFFFFF"));
        // The white 3 dp dot is drawn after the larger circle so it shows on top.
        canvas.drawCircle(progressX, mReachedProgressBarHeight / 2 - getPaddingBottom() + indicatorBitmapHeight + marginHeight, dp2px(3), mPaint);
        canvas.restore();
    }

    /**
     * dp 2 px
     *
     * @param dpVal
     */
    protected int dp2px(int dpVal) {
        // applyDimension returns a float that the cast truncates: at density 1.5, 3 dp gives 4.5
        // and then 4 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    /**
     * sp 2 px
     *
     * @param spVal
     * @return
     */
    protected int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

}
