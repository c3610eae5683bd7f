/*
 * Checks the SMS code sent to a phone number and then links that number to the current third-party
 * account. initView reads the phone number and the remaining countdown from the intent, starts the
 * resend timer, and submits as soon as six digits are typed. The activity is itself the callback
 * for the verify and link requests and tells them apart by the url argument. Code 200 from
 * verification leads to the link request with the stored openId. Code 502 offers registration. A
 * successful link stores the token, binds the push alias and opens the web home or the YouZan
 * page. Close and back return to LinkPhoneActivity with the time left on the countdown.
 */
package com.zendedor.tweb.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.CommonBean;
import com.zendedor.tweb.bean.RelevanceBean;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.utils.CountDownTimerButton;
import com.zendedor.tweb.utils.InputMethodUtils;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.weight.SplitEditTextView;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;
import com.igexin.sdk.PushManager;

/**
 * Describe 手机验证码校验页面
 */
public class SendPhoneVerCodeActivity extends BaseActivity implements View.OnClickListener, IHttpCallBack {
    TextView verCodeSend;
    ImageView closeIv;
    Button getCodeBtn;
    CountDownTimerButton downTimerButton;
    /**
     * Countdown length in milliseconds, 60000 (60 s) by default; the "TimerUnit" extra replaces
     * it.
     */
    private long miao = 60000;
    SplitEditTextView et_input_code;
    TextView mTvErrorMsg;
    TextView mTvTragetNumber;
    /**
     * Replaced by the "phoneNumber" extra, which is null if the caller did not supply it.
     */
    String phoneNumber = "";


    @Override
    protected void initView() {
        setNotch(findViewById(R.id.login_ll));
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            // The default of 60000 applies when the caller sent no TimerUnit.
            miao = getIntent().getLongExtra("TimerUnit", 60000);
        }
        mTvTragetNumber = findViewById(R.id.tragetNumber);
        getCodeBtn = findViewById(R.id.id_get_code_tv);
        verCodeSend = findViewById(R.id.id_login_tv);
        et_input_code = findViewById(R.id.et_input_code);
        mTvErrorMsg = findViewById(R.id.id_errormsg);
        closeIv = findViewById(R.id.close_iv);
        closeIv.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                back();
            }
        });
        // The sent-to label is shown only when a phone number arrived.
        if (!TextUtils.isEmpty(phoneNumber)) {
            mTvTragetNumber.setText("验证码已发送至 +86 " + phoneNumber);
        }
        // Values under one second are treated as expired and reset to a full minute; for example,
        // 500 becomes 60000.
        if (miao < 1000) {
            miao = 60000;
        }
        // The countdown starts on entry because a code was sent just before this screen opened.
        downTimerButton = new CountDownTimerButton(getCodeBtn, miao);
        downTimerButton.start();
        getCodeBtn.setOnClickListener(this);
        verCodeSend.setOnClickListener(this);
        et_input_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String text = charSequence.toString();
                // Clearing the input resets the underline color and the error text left by a
                // previous failure.
                if (text.length() == 0) {
                    et_input_code.setunderlineInitColor();
                    mTvErrorMsg.setText("");
                }
                // Reaching exactly six characters submits automatically and marks the submit
                // button active; any other length shows it inactive. Each edit that lands on six
                // characters sends another request.
                if (!TextUtils.isEmpty(charSequence) && charSequence.length() == 6) {
                    sendCode(text);
                    verCodeSend.setBackgroundResource(R.drawable.bg_wechat_login);

                } else {
                    verCodeSend.setBackgroundResource(R.drawable.bg_wechat_login_noclick);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Hands the remaining countdown back to LinkPhoneActivity. For example, with 23000 ms left it
     * calls start(this, phone, 23000, true); a finished timer gives 0 and false. This screen then
     * finishes.
     */
    public void back() {
        long timerUnit = 0;
        if (downTimerButton != null) {
            timerUnit = downTimerButton.getMillisUntilFinished();
        }
        if (timerUnit > 0) {
            LinkPhoneActivity.start(this, phoneNumber, timerUnit, true);
        } else {
            LinkPhoneActivity.start(this, phoneNumber, timerUnit, false);
        }
        finish();
    }

    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_send_vercode;
    }

    /**
     * Shows progress, hides the keyboard, and posts the code with this activity as the callback,
     * so the reply arrives in onSuccess under VERIFICATION_PHONE.
     */
    public void sendCode(String verCode) {
        showDialog();
        InputMethodUtils.dimissInputMethod(SendPhoneVerCodeActivity.this);
        HttpUtils.getInstance().post(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().verificationPhone(phoneNumber, verCode), this, CommonBean.class);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_get_code_tv://获取验证码
                mTvErrorMsg.setText("");
                // The button stays disabled while the request runs and is enabled again in both
                // the success and the failure callbacks.
                getCodeBtn.setClickable(false);
                showDialog();
                HttpUtils.getInstance().get(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().getPhoneCode(phoneNumber), new IHttpCallBack() {
                    @Override
                    public <T> void onSuccess(String url, T result) {
                        dismissDialog();
                        CommonBean bean = (CommonBean) result;
                        if (bean != null) {
                            if (bean.getCode() == 200) {
                                if (downTimerButton != null)
                                    downTimerButton.cancel();
                                // The old timer is cancelled first so two timers never drive the
                                // same button; the new one uses the constructor's default length.
                                downTimerButton = new CountDownTimerButton(getCodeBtn);
                                ToastUtil.showGravityToast(SendPhoneVerCodeActivity.this, "发送验证码成功");
                                downTimerButton.start();
                            } else {
                                // Passing the code lets setErrorMsg show it when the server sends
                                // no message.
                                setErrorMsg(bean.getMsg(), String.valueOf(bean.getCode()));
                            }
                        } else {
                            setErrorMsg("获取验证码失败");
                        }
                        getCodeBtn.setClickable(true);
                    }

                    @Override
                    public <T> void onFailed(String url, T result) {
                        dismissDialog();
                        setErrorMsg(String.valueOf(result));
                        getCodeBtn.setClickable(true);
                    }
                }, CommonBean.class);
                break;
            case R.id.id_login_tv://提交验证码
                // Manual submit only goes ahead when all six digits are present.
                if (et_input_code.getText().length() == 6) {
                    sendCode(et_input_code.getText().toString());
                }
                break;
        }
    }

    @Override
    public <T> void onSuccess(String url, T result) {
        // The url argument is matched against ReqMsgUtil request keys; any other value is ignored.
        switch (url) {
            case ReqMsgUtil.VERIFICATION_PHONE://校验验证码
                dismissDialog();
                CommonBean bean = (CommonBean) result;
                if (bean == null) {
                    setErrorMsg("验证失败");
                    return;
                }
                // 502 offers registration: one button just closes the dialog, and the other opens
                // the web register page and finishes this screen.
                if (bean.getCode() == 502) {//跳转到注册页面
                    BaseDialogUtils.CommonDialog(this, 0, R.string.str_register_tips, 0, R.string.str_register_btn, (dialog, which) -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }, (dialog, which) -> {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MainActivity.start(this, 1, URLConfig.WEB_URL + "#/pages/public/register");
                        finish();
                    }, 0).show();
                } else if (bean.getCode() == 200) {//关联第三方账号
                    // The phone is stored before the link request, so the push alias bound after a
                    // successful link can read it.
                    UserInfoManager.getInstance().setPhone(phoneNumber);
                    // The link reply comes back to this same method under ReqMsgUtil.RELEVANCE.
                    HttpUtils.getInstance().post(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.
                            getInstance().relevance(phoneNumber, UserInfoManager.getInstance().getOpenId()), this, RelevanceBean.class);
                } else {
                    setErrorMsg(bean.getMsg(), String.valueOf(bean.getCode()));
                }
                break;
            case ReqMsgUtil.RELEVANCE:
                dismissDialog();
                RelevanceBean relevanceBean = (RelevanceBean) result;
                if (relevanceBean != null) {
                    if (relevanceBean.getCode() == 200) {
                        if (relevanceBean.getData() != null) {
                            String token = relevanceBean.getData().getToken();
                            // The token is kept in memory and also saved with the phone number
                            // through SpHelperUtil.
                            UserInfoManager.getInstance().setToken(token);
                            SpHelperUtil.getInstance(this).put("phone", phoneNumber);
                            SpHelperUtil.getInstance(this).put("token", token);
                            // With no pending YouZan url, the web home opens with the token in the
                            // "t" parameter; otherwise the YouZan page opens with "loginActivity"
                            // as the source.
                            if (TextUtils.isEmpty(DongHeApplication.getInstance().jumpYouZanUrl)) {
                                MainActivity.start(this, 1,
                                        URLConfig.WEB_URL + "#/?f=app&t=" + token);
                            } else {
                                /**有赞登录成功回来**/
                                YouZanActivity.startWithJump(this, DongHeApplication.getInstance().jumpYouZanUrl, "loginActivity");
                            }
                        }
                        // The alias is bound and the screen finishes on any 200 reply, even when
                        // no data came back.
                        PushManager.getInstance().bindAlias(this, UserInfoManager.getInstance().getPhone());
                        finish();
                    } else {
                        setErrorMsg(relevanceBean.getMsg(), String.valueOf(relevanceBean.getCode()));
                    }
                } else {
                    setErrorMsg("关联手机号失败");
                }
                break;
        }
    }


    @Override
    public <T> void onFailed(String url, T result) {
        dismissDialog();
        Log.d("发送验证码错误：", url + result);
        // The url is given as the error code, so a failure with an empty message shows that
        // request key.
        setErrorMsg(String.valueOf(result), url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downTimerButton != null)
            downTimerButton.cancel();
    }

    public static void start(Context context, String phoneNumber, boolean isStartTimer, long mTimerUnit) {
        Intent intent = new Intent(context, SendPhoneVerCodeActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("isStartTimer", isStartTimer);
        // initView reads "TimerUnit" as the countdown length in milliseconds.
        intent.putExtra("TimerUnit", mTimerUnit);
        context.startActivity(intent);
    }

    public void setErrorMsg(String errorMsg) {
        setErrorMsg(errorMsg, "");
    }

    /**
     * An empty message falls back to "失败:" plus the code; for example, an empty message with code
     * 500 shows "失败:500". The underline turns the error color in every case.
     */
    public void setErrorMsg(String errorMsg, String errorCode) {
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "失败:" + errorCode;
        }
        mTvErrorMsg.setText(errorMsg);
        et_input_code.setunderlineColor(getResources().getColor(R.color.color_error));
    }
}
