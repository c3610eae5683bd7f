/*
 * Drives a resend-code button with a CountDownTimer. Constructors that take a button disable it.
 * onTick shows the remaining seconds in grey, and onFinish re-enables the button and shows either
 * the given message or the default label. Counting starts only when the caller invokes the
 * inherited start().
 */
package com.zendedor.tweb.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import com.zendedor.tweb.R;

public class CountDownTimerButton extends CountDownTimer {
    public Button button;
    private String msg;
    long millisUntilFinished;
    private boolean btnEnable;

    public boolean isBtnEnable() {
        return btnEnable;
    }

    public void setBtnEnable(boolean btnEnable) {
        this.btnEnable = btnEnable;
    }

    public CountDownTimerButton(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public CountDownTimerButton(Button button) {
        // Defaults to 60 seconds with one-second ticks.
        super(60000, 1000);
        this.button = button;
        this.button.setEnabled(false);
    }

    public CountDownTimerButton(Button button, long millFuture) {
        super(millFuture, 1000);
        this.button = button;
        this.button.setEnabled(false);
    }

    public CountDownTimerButton(Button button, String emptyMsg) {
        super(60000, 1000);
        this.button = button;
        this.msg = emptyMsg;
        this.button.setEnabled(false);
    }


    //计时过程显示
    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 59,400 ms left shows 59.
        button.setText(millisUntilFinished / 1000 + "秒后重新获取");
        button.setTextColor(button.getResources().getColor(R.color.color_D1D1D1));
        this.millisUntilFinished = millisUntilFinished;
    }

    public long getMillisUntilFinished(){
        return millisUntilFinished;
    }
    //计时完毕的方法
    @Override
    public void onFinish() {
        //重新设置Button可点击及文字
        button.setEnabled(true);
        btnEnable = true;
        // With a custom message the grey colour set in onTick stays; only the default label
        // restores the darker colour.
        if (!TextUtils.isEmpty(msg)) {
            button.setText(msg);
        } else {
            button.setText("获取验证码");
            button.setTextColor(button.getResources().getColor(R.color.color_333333));
        }
    }
}
