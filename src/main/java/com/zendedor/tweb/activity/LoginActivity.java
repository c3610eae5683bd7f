/*
 * Presents a native login screen with WeChat, phone and account sign-in options and tappable
 * agreement links. initView keeps the "url" extra, and jumpMine later uses it to decide where
 * closing or backing out leads. The phone and account options hand off to MainActivity with a web
 * login route and then finish this screen. WeChat login starts only when the agreement box is
 * ticked. When an intent with type 1 arrives through onNewIntent, a reusable dialog asks the user
 * to bind an account: one button opens LinkPhoneActivity and the other shows a login-failure
 * toast.
 */
package com.zendedor.tweb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.SpanUtil;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.wechat.WeChatInstance;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;

/**
 * Describe 原生登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private TextView accountTv, weChatTv, phoneTv, agreementTv;
    private ImageView closeIv;
    /**
     * Return target taken from the "url" extra; it is null when the extra is absent, and then
     * jumpMine opens nothing.
     */
    private String url;
    private CheckBox agreementCb;
    /**
     * Built lazily on the first type-1 intent and reused after that, so repeated intents never
     * stack several dialogs; onDestroy drops the reference.
     */
    private Dialog bindTipsDialog;

    @Override
    protected void initView() {
        setNotch(findViewById(R.id.login_ll));
        weChatTv = findViewById(R.id.id_wechat_login_tv);
        phoneTv = findViewById(R.id.id_phone_login_tv);
        accountTv = findViewById(R.id.id_account_login_tv);
        closeIv = findViewById(R.id.close_iv);
        agreementTv = findViewById(R.id.id_login_agreement_tv);
        agreementCb = findViewById(R.id.id_login_agreement_cb);
        weChatTv.setOnClickListener(this);
        phoneTv.setOnClickListener(this);
        accountTv.setOnClickListener(this);
        closeIv.setOnClickListener(this);
        url = getIntent().getStringExtra("url");
        //设置用户协议和隐私协议文本点击事件
        SpanUtil.getInstance().setOnClickAndColor(getResources().getString(R.string.str_login_agreement),
                Color.parseColor("#E51833"), agreementTv, new SpanUtil.OnViewClick() {
                    // Positions 0 and 1 map to the platform agreement and privacy policy pages, in
                    // the same order as the two titles passed last; any other position leaves
                    // itemUrl empty, so no page opens.
                    @Override
                    public void onItemOnclick(View textView, int position) {
                        String itemUrl = "";
                        if (position == 0) {//用户协议
                            itemUrl = URLConfig.WEB_URL + "#/pages/protocol/platformProtocol?f=app";
                        } else if (position == 1) {//隐私协议
                            itemUrl = URLConfig.WEB_URL + "#/pages/protocol/privacyProtocol?f=app";
                        }
                        if (!TextUtils.isEmpty(itemUrl))
                            CommonWebViewActivity.start(LoginActivity.this, itemUrl);
                    }
                }, "《示例平台服务协议》", "《隐私政策》");

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The default of 0 means only an explicit type 1 shows the bind prompt.
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            if (bindTipsDialog == null) {
                // The first listener dismisses the dialog and reports the login as failed; the
                // second dismisses it and moves on to LinkPhoneActivity to link a phone number.
                bindTipsDialog = BaseDialogUtils.CommonDialog(this, 0, R.string.str_bind_account_tips, 0, R.string.str_bind_btn, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtil.showToast(LoginActivity.this, R.string.str_login_fail);
                }, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LinkPhoneActivity.start(LoginActivity.this);
                }, 0);
            }
            // The isShowing check keeps a second type-1 intent from calling show on a dialog that
            // is already visible.
            if (!bindTipsDialog.isShowing()) {
                bindTipsDialog.show();
            }
        }
    }


    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    /**
     * super finishes the screen as usual, then jumpMine may open a follow-up page based on url.
     */
    public void onBackPressed() {
        super.onBackPressed();
        jumpMine();
    }

    /**
     * 返回时跳转到我的页面或有赞页面
     */
    private void jumpMine() {
        // For example, url "/pages/my/my?id=1" opens MainActivity with 3 and WEB_URL +
        // "#/pages/my/my?id=1&f=app". Any other url falls back to the app-wide jumpYouZanUrl, if
        // one is set.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/pages/my/my")) {
                MainActivity.start(this, 3, URLConfig.WEB_URL + "#" + url + "&f=app");
            } else if (!TextUtils.isEmpty(DongHeApplication.getInstance().jumpYouZanUrl)) {
                /**有赞登录成功回来**/
                YouZanActivity.startWithJump(this, DongHeApplication.getInstance().jumpYouZanUrl);
                // The pending YouZan target is cleared after use, so a later jumpMine does not
                // open it again.
                DongHeApplication.getInstance().jumpYouZanUrl = "";
            }
        }
        LogUtil.e("jumpUrl " + url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bindTipsDialog = null;
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * Opens NewLoginActivity instead of this screen; that screen reads its return target from the
     * application's jumpYouZanUrl.
     */
    public static void start(Context context, String url) {
        //直接启动新登录页面
        NewLoginActivity.start(context);
    }

    /**
     * The type extra set here is what onNewIntent checks to decide whether to show the bind
     * prompt.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_wechat_login_tv://微信登录
                // WeChat login receives the return url; without the agreement tick, only a
                // reminder toast is shown.
                if (agreementCb.isChecked()) WeChatInstance.getInstance(this).loginWeChat("login", url);
                else ToastUtil.showToast(this, R.string.str_login_agreement_tips);
                break;
            case R.id.id_phone_login_tv://手机号登录
                // tabIndex=0 selects the phone tab of the web login page, and tabIndex=1 below
                // selects the account tab; finishing removes this screen from the back stack.
                MainActivity.start(this, 1, URLConfig.WEB_URL + "#/pages/public/login?tabIndex=0&f=app");
                finish();
                break;
            case R.id.id_account_login_tv://账号登录
                MainActivity.start(this, 1, URLConfig.WEB_URL + "#/pages/public/login?tabIndex=1&f=app");
                finish();
                break;
            case R.id.close_iv:
                // Closing follows the same redirect as the back key before the screen finishes.
                jumpMine();
                finish();
                break;
        }
    }
}
