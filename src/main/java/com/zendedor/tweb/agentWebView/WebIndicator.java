/*
 * A thin progress bar that shows smooth page-load progress without tracking real values below 95.
 * show starts a linear climb from the current value to 95 over eight seconds. Once
 * setIndicatorProgress reports 95 or more, startAnim(true) runs quickly up to 95 if needed, then
 * from 95 to 100 while fading out. TAG tracks the phase, and doEnd hides and resets the bar only
 * if hide set FINISH after that finishing animation started and progress reached 100.
 */
package com.zendedor.tweb.agentWebView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.zendedor.tweb.utils.ToolUtil;

public class WebIndicator extends ProgressBar implements BaseIndicatorSpec {
    /**  未开始加载进度 **/
    public static final int    UN_START             = 0;
    /**
     * 开始加载进度
     **/
    public static final int    STARTED              = 1;
    /**  加载完成进度 **/
    public static final int    FINISH               = 2;
    /**  完成动画时长 **/
    public static final int    DO_END_ANIMATION_DURATION  = 600;
    /**  当前最大匀速加载时 **/
    public static final int    MAX_UNIFORM_SPEED_DURATION = 8000;
    /**  当前最大缓冲匀速加载时间 **/
    public static final int    MAX_DECELERATE_SPEED_DURATION = 450;
    /**
     * Durations startAnim actually uses; they start equal to the public constants above.
     */
    private static int CURRENT_MAX_UNIFORM_SPEED_DURATION = 8000;
    private static int CURRENT_MAX_DECELERATE_SPEED_DURATION = 450;

    private Animator mAnimator;
    /**
     * Load phase, one of UN_START, STARTED or FINISH; startAnim, hide and doEnd change it.
     */
    private int      TAG = UN_START;
    private Context  mContext;

    /**
     * 进度动画结束回调
     **/
    private AnimatorListenerAdapter mAnimatorListenerAdapter = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            doEnd();
        }
    };

    /**
     * 进度改变回调
     **/
    private ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListener = new ValueAnimator
            .AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            // Skips setProgress when the value is unchanged, since many frames map to the same
            // integer.
            int progress = (int) animation.getAnimatedValue();
            if (getProgress() != progress) {
                setProgress(progress);
            }
        }
    };

    public WebIndicator(Context context) {
        this(context, null);
    }

    public WebIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        // A ClipDrawable clipped horizontally from the left draws the color only across the
        // progress fraction of the width.
        Drawable mColorProgressBar = new ClipDrawable(new ColorDrawable(Color.parseColor
                ("#D0111B")),
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        setProgressDrawable(mColorProgressBar);
    }

    @Override
    public void show() {
        // Progress resets to 0 on every call, but the climb to 95 starts only if the bar was GONE.
        // On an already visible bar, any running animation keeps writing progress.
        setProgress(0);
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
            startAnim(false);
        }
    }

    @Override
    public void hide() {
        // Only marks the load finished; the bar disappears in doEnd once the finishing animation
        // has reached 100.
        TAG = FINISH;
    }

    @Override
    public void reset() {
        setProgress(0);
        // If the finishing animation is running, cancelling it still triggers doEnd through the
        // end listener.
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
    }

    @Override
    public void setIndicatorProgress(int newProgress) {
        if (getVisibility() == View.GONE) {
            setVisibility(View.VISIBLE);
        }
        // Values below 95 are ignored because the uniform climb already drives the bar. From 95
        // on, the finishing sequence starts unless TAG is already FINISH.
        if (newProgress < 95) {
            return;
        }
        if (TAG != FINISH) {
            startAnim(true);
        }
    }

    private void startAnim(boolean do_finish) {
        ValueAnimator mBeforeAnimator = null;
        // 100 when finishing and 95 otherwise; only the uniform branch reads this value.
        int do_finish_progress = do_finish ? 100 : 95;
        // Cancels the previous animation so two animators never write progress at the same time.
        if (mAnimator != null && mAnimator.isStarted()) {
            mAnimator.cancel();
        }
        //动画中
        if (!do_finish) {
            //匀速加载到95
            ValueAnimator mUniformAnimator = ValueAnimator.ofInt(getProgress(), do_finish_progress);
            mUniformAnimator.setInterpolator(new LinearInterpolator());
            mUniformAnimator.setDuration(CURRENT_MAX_UNIFORM_SPEED_DURATION);
            mUniformAnimator.addUpdateListener(mAnimatorUpdateListener);
            mUniformAnimator.start();
            mAnimator = mUniformAnimator;
        } else {
            //动画完成
            //去完成，不着急
            //小于95则进行先快后慢加载
            if (getProgress() < 95) {
                //则需缓冲
                int start_progress = getProgress();
                int end_progress = 95;
                // The buffer run's length scales with the distance left to 95. Starting at 38,
                // scale is 1 - 38/95 = 0.6, so it lasts 0.6 × 450 = 270 ms; starting at 0, it
                // takes the full 450 ms.
                float scale = 1.0f - start_progress / 95f;
                mBeforeAnimator = ValueAnimator.ofInt(start_progress, end_progress);
                mBeforeAnimator.setInterpolator(new LinearInterpolator());
                mBeforeAnimator.setDuration((long) (scale * CURRENT_MAX_DECELERATE_SPEED_DURATION));
                // Replaces the linear interpolator set two lines above, so the buffer run slows
                // down as it nears 95.
                mBeforeAnimator.setInterpolator(new DecelerateInterpolator());
                mBeforeAnimator.addUpdateListener(mAnimatorUpdateListener);
            }
            ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(this, "alpha", 1.0f, 0f);
            alphaAnimator.setDuration(DO_END_ANIMATION_DURATION);

            // Always starts at 95, where the buffer run or the uniform climb ends, while alpha
            // fades from 1 to 0 over the same 600 ms.
            ValueAnimator finishAnimator = ValueAnimator.ofInt(95, 100);
            finishAnimator.setDuration(DO_END_ANIMATION_DURATION);
            finishAnimator.addUpdateListener(mAnimatorUpdateListener);

            //结束动画
            AnimatorSet mAnimatorSetEnd = new AnimatorSet();
            mAnimatorSetEnd.playTogether(alphaAnimator, finishAnimator);
            if (mBeforeAnimator != null) {
                AnimatorSet mAnimatorSetFinish = new AnimatorSet();
                // Runs the buffer animation first, then the combined fade and 95-to-100 set.
                mAnimatorSetFinish.play(mAnimatorSetEnd).after(mBeforeAnimator);
                mAnimator = mAnimatorSetFinish;
            } else {
                mAnimator = mAnimatorSetEnd;
            }
            mAnimator.addListener(mAnimatorListenerAdapter);
            mAnimator.start();
        }
        // Set after every start, so a FINISH set before this call is overwritten and needs a later
        // hide for doEnd to reset the bar.
        TAG = STARTED;
    }

    private void doEnd() {
        // Hides and resets only after hide and a completed run to 100. Alpha is restored so the
        // next show is visible.
        if (TAG == FINISH && getProgress() == 100) {
            setVisibility(View.GONE);
            setProgress(0);
            setAlpha(1.0f);
        }
        TAG = UN_START;
    }

    /**
     * Full width and 3 dp tall, for placing the bar in a FrameLayout.
     */
    public FrameLayout.LayoutParams offerLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                .MATCH_PARENT, ToolUtil.dp2px(mContext, 3));
    }
}
