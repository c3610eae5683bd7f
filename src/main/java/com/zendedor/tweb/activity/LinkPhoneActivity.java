/*
 * Collects a phone number, checks it, asks the server to send a verification code, and then hands
 * off to SendPhoneVerCodeActivity. oldPhone, isSendOldCode and downTimer together track a recent
 * send. While the flag is set, only the same number may go on, and it skips a new request by
 * reusing the remaining countdown. The start extras can restore that state, with downTime
 * restarting a countdown whose end clears the flag. A text watcher keeps the error line, clear
 * icon and send button look in step with the input, and the keyboard helpers focus the field
 * shortly after start and whenever it is tapped.
 */
package com.zendedor.tweb.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.CommonBean;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.CountDownTimerButton;
import com.zendedor.tweb.utils.InputMethodUtils;
import com.zendedor.tweb.utils.SoftKeyBoardListener;
import com.zendedor.tweb.utils.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinkPhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvSendcode;
    private EditText phoneEt;
    private ImageView closeIv;
    private TextView mTvErrorMsg;
    private View divider;
    private ImageView iv_clear;
    private String phone;
    private String oldPhone;
    /**
     * Milliseconds left on the previous countdown, taken from the downTime extra.
     */
    long shengyuTime;
    CountDownTimerButton downTimer;
    /**
     * True while a code sent to oldPhone is still inside its resend window. The start extras or a
     * successful send set it, and the end of a countdown clears it.
     */
    private boolean isSendOldCode;

    @Override
    protected int layoutId() {
        return R.layout.activity_link_phone;
    }

    @Override
    protected void initView() {
        setNotch(findViewById(R.id.login_ll));

        mTvSendcode = findViewById(R.id.id_sendcode_tv);
        phoneEt = findViewById(R.id.id_phone_et);
        mTvSendcode.setOnClickListener(this);
        closeIv = findViewById(R.id.close_iv);
        iv_clear = findViewById(R.id.iv_clear);
        mTvErrorMsg = findViewById(R.id.errorMsg);
        divider = findViewById(R.id.divider);
        // Hides the keyboard, closes the screen and stops any running countdown.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodUtils.dimissInputMethod(LinkPhoneActivity.this);
                finish();
                if (downTimer != null) {
                    downTimer.cancel();
                }
            }
        });

        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                mTvErrorMsg.setText("");
                // Any edit clears an earlier error and turns the divider back from the error
                // colour that setErrorMsg applies.
                divider.setBackgroundColor(getResources().getColor(R.color.color_D1D1D1));
                if (charSequence != null && charSequence.length() > 0) {
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    iv_clear.setVisibility(View.GONE);
                }
                // The send button changes its background only at exactly 11 characters, and
                // onClick still checks the number fully.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() == 11) {
                    mTvSendcode.setBackgroundResource(R.drawable.bg_wechat_login);
                } else {
                    mTvSendcode.setBackgroundResource(R.drawable.bg_wechat_login_noclick);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                phoneEt.setText("");
                mTvErrorMsg.setText("");
            }
        });

        if (getIntent() != null) {
            phone = getIntent().getStringExtra("phoneNumber");
            oldPhone = getIntent().getStringExtra("oldPhoneNumber");
            shengyuTime = getIntent().getLongExtra("downTime", 0);
            isSendOldCode = getIntent().getBooleanExtra("isSendOldCode", false);
            if (shengyuTime > 0) {
                if (downTimer != null) {
                    downTimer.cancel();
                }
                // The timer is given a new Button that is not placed in any layout.
                downTimer = new CountDownTimerButton(new Button(this), shengyuTime) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The resend window is over, so any number may be sent again.
                        isSendOldCode = false;
                    }
                };
                downTimer.start();
            }
            // When both extras are set, oldPhone is written second, so the field shows oldPhone.
            if (!TextUtils.isEmpty(phone)) {
                phoneEt.setText(phone);
            }

            if (!TextUtils.isEmpty(oldPhone)) {
                phoneEt.setText(oldPhone);
            }
        }

        // Both keyboard helpers use the field and the clear icon, so they run only after those
        // views are bound.
        setShowKeyBorad();
        setKeyBoradListener();
    }


    /**
     * Reopens the screen for a number that already got a code. downTime is the countdown left, and
     * isStartTimer becomes isSendOldCode.
     */
    public static void start(Context context, String oldPhoneNumber, long downTime, boolean isStartTimer) {
        Intent intent = new Intent(context, LinkPhoneActivity.class);
        intent.putExtra("oldPhoneNumber", oldPhoneNumber);
        intent.putExtra("downTime", downTime);
        intent.putExtra("isSendOldCode", isStartTimer);
        context.startActivity(intent);
    }


    @Override
    public void onClick(View view) {

        // The checks run in order: empty, then the number pattern, then the length. Each failure
        // shows its message and stops.
        phone = phoneEt.getText().toString();
        mTvErrorMsg.setText("");
        if (TextUtils.isEmpty(phone)) {
            setErrorMsg(getResources().getString(R.string.str_phone_is_null));
            return;
        }

        if (!isCNPhoneNum(phone)) {
            setErrorMsg(getResources().getString(R.string.str_phone_is_incorrect_format));
            return;
        }

        if (phone.length() != 11) {
            setErrorMsg(getResources().getString(R.string.str_phone_is_incorrect_format));
            return;
        }
        if (view.getId() == R.id.id_sendcode_tv) {
            // Inside the window, a different number is refused with a rate-limit toast and no
            // request is made.
            if (isSendOldCode && !TextUtils.equals(oldPhone, phone)) {
                Log.e("sendcode", "倒计时结束，或者重新输入手机号 跳转到发送验证码");
                ToastUtil.showGravityToast(this, "验证码获取频率太高,稍后再试");
                return;
            }

            // For the same number with more than 3000 ms left, it goes straight to code entry with
            // the remaining time and does not request again. With 3000 ms or less left, it falls
            // through and requests a new code.
            if (isSendOldCode && TextUtils.equals(oldPhone, phone)) {
                if (downTimer != null && downTimer.getMillisUntilFinished() > 3000) {
                    SendPhoneVerCodeActivity.start(this, phone, false, downTimer.getMillisUntilFinished());
                    InputMethodUtils.dimissInputMethod(this);
                    finish();
                    return;
                }
            }

            //发送验证码
            mTvSendcode.setClickable(false);
            // The button stays unclickable and the loading dialog shows until a callback
            // re-enables it, which blocks duplicate requests.
            showDialog();
            HttpUtils.getInstance().get(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().getPhoneCode(phone), new IHttpCallBack() {
                @Override
                public <T> void onSuccess(String requestCode, T result) {
                    dismissDialog();
                    CommonBean commonBean = (CommonBean) result;
                    if (commonBean != null) {
                        // Code 200 means the code was sent. The number is remembered, code entry
                        // opens with a full 60000 ms, this screen closes and a 60 s window starts
                        // for isSendOldCode.
                        if (commonBean.getCode() == 200) {
                            Log.e("sendcode", "跳转到发送验证码");
                            oldPhone = phone;
                            ToastUtil.showGravityToast(LinkPhoneActivity.this, "验证码已发送");
                            SendPhoneVerCodeActivity.start(LinkPhoneActivity.this, phone, true, 60000L);
                            InputMethodUtils.dimissInputMethod(LinkPhoneActivity.this);
                            finish();
                            isSendOldCode = true;
                            if (downTimer != null) {
                                downTimer.cancel();
                            }
                            downTimer = new CountDownTimerButton(60000L, 1000L) {
                                @Override
                                public void onTick(long l) {

                                }

                                @Override
                                public void onFinish() {
                                    isSendOldCode = false;
                                    Log.e("sendcode", "可以重新发送验证码");
                                }
                            };
                            downTimer.start();
                        } else {
                            // Code 10003 shows the server message as a toast. Other codes go to
                            // the inline error, where an empty message becomes the generic text
                            // followed by the code.
                            if (TextUtils.equals(String.valueOf(commonBean.getCode()), "10003")) {
                                ToastUtil.showGravityToast(LinkPhoneActivity.this, commonBean.getMsg());
                            } else {
                                setErrorMsg(commonBean.getMsg(), String.valueOf(commonBean.getCode()));
                            }
                        }
                    } else {
                        // A null body shows the generic failure text with an empty code.
                        setErrorMsg("", "");
                    }
                    mTvSendcode.setClickable(true);
                }

                @Override
                public <T> void onFailed(String requestCode, T result) {
                    dismissDialog();
                    // The failure result is cast to String and shown as the inline error.
                    setErrorMsg((String) result, "");
                    mTvSendcode.setClickable(true);
                }
            }, CommonBean.class);

        }
    }


    public void setErrorMsg(String msg) {
        setErrorMsg(msg, "");
    }


    /**
     * An empty msg is replaced by a generic failure text plus the code; msg "" with code "500"
     * gives 验证码发送失败:500.
     */
    public void setErrorMsg(String msg, String code) {
        String errorMsg = TextUtils.isEmpty(msg) ? "验证码发送失败:" + code : msg;
        mTvErrorMsg.setText(errorMsg);
        divider.setBackgroundColor(getResources().getColor(R.color.color_error));
    }


    /**
     * Matches exactly 11 digits: a three-digit prefix from the listed ranges, then 8 more digits.
     * 13812345678 matches, while 12012345678 fails because no 12x prefix is listed. If compiling
     * or matching throws, it returns true.
     */
    public static boolean isCNPhoneNum(String str) {
        boolean isCNPhone = true;
        try {
            Pattern p = Pattern.compile("^(13[0-9]|14[01456879]|15[0-35-9]|16[2567]|17[0-8]|18[0-9]|19[0-35-9])\\d{8}$");
            Matcher m = p.matcher(str);
            isCNPhone = m.matches();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCNPhone;
    }

    private void setKeyBoradListener() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                showKeyBorad();
            }

            // When the keyboard hides, the field becomes non-focusable until a tap calls
            // showKeyBorad, which makes it focusable again.
            @Override
            public void keyBoardHide(int height) {
                iv_clear.setVisibility(View.GONE);
                phoneEt.setFocusable(false);
            }
        });
        phoneEt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyBorad();
            }
        });
    }

    /**
     * Waits 500 ms on the Timer's own thread before the first showKeyBorad.
     */
    private void setShowKeyBorad() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                showKeyBorad();
                // One run only, so the Timer's thread ends here.
                timer.cancel();
            }
        }, 500);
    }

    public void showKeyBorad() {


        // The view calls are posted to the UI thread because showKeyBorad is also called from the
        // Timer thread.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //设置可获得焦点
                    phoneEt.setFocusable(true);
                    phoneEt.setFocusableInTouchMode(true);
                    //请求获得焦点
                    phoneEt.requestFocus();
                    // 显示输入法; it only shows, so a keyboard already open stays open.
                    imm.showSoftInput(phoneEt, InputMethodManager.SHOW_FORCED);
                    if (phoneEt.getText().length() > 0) {
                        iv_clear.setVisibility(View.VISIBLE);
                    }

                }
            });

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Stops the countdown when leaving by back, as onDestroy also does, so that its onFinish
        // does not keep changing isSendOldCode.
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimer != null) {
            downTimer.cancel();
        }
    }

    /**
     * Plain start with no extras: there is no previous number and no countdown, so isSendOldCode
     * stays false.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, LinkPhoneActivity.class));
    }
}
