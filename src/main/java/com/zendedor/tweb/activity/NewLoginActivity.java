/*
 * Runs the one-key login flow, using the application's pending YouZan url as the return target. If
 * an earlier pre-login already succeeded, it asks for a token at once. Otherwise it shows a
 * progress dialog and pre-logins first: on success it asks for the token, and on failure it
 * finishes and falls back to loginother. Both the one-key UI's back listener and the back key
 * finish the screen and call jumpMine. Intents with type 1 show the same reusable bind-account
 * prompt as LoginActivity.
 */
package com.zendedor.tweb.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.onekeylogin.OneKeyLoginUtil;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;
import com.rich.oauth.callback.PreLoginCallback;

/**
 * Describe 一键登录界面
 */
public class NewLoginActivity extends BaseActivity {
    /**
     * Copy of jumpYouZanUrl taken in initView; it keeps its value even after the application field
     * is cleared.
     */
    private String url;
    private Dialog bindTipsDialog;
    private OneKeyLoginUtil oneKeyLogin;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewLoginActivity.class));
    }

    @Override
    protected void initView() {
        url = DongHeApplication.getInstance().jumpYouZanUrl;
        // The util receives the same return target, so the login result can lead back to it.
        oneKeyLogin = new OneKeyLoginUtil(url);
        oneKeyLogin.setFromPage("youzan");
        // isProLoginSuccess is a static check, so a pre-login done earlier, even from another
        // screen instance, skips straight to getToken.
        if (OneKeyLoginUtil.isProLoginSuccess()) {
            oneKeyLogin.getToken(this);
        } else {
            showDialog();
            oneKeyLogin.preLogin(this, new PreLoginCallback() {
                @Override
                public void onPreLoginSuccess() {
                    oneKeyLogin.getToken(NewLoginActivity.this);
                }

                @Override
                public void onPreLoginFailure(String msg) {
                    // The screen finishes first, so the fallback login from loginother replaces it
                    // rather than stacking on top of it.
                    finish();
                    oneKeyLogin.loginother(NewLoginActivity.this);
                }
            });
        }
        // Pressing back in the one-key UI behaves like the back key here: the screen finishes,
        // then the return redirect runs.
        oneKeyLogin.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                jumpMine();
            }
        });
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_new_login;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        int type = intent.getIntExtra("type", 0);
        if (type == 1) {
            if (bindTipsDialog == null) {
                bindTipsDialog = BaseDialogUtils.CommonDialog(this, 0, R.string.str_bind_account_tips, 0, R.string.str_bind_btn, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    ToastUtil.showToast(NewLoginActivity.this, R.string.str_login_fail);
                }, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    LinkPhoneActivity.start(NewLoginActivity.this);
                }, 0);
            }
            if (!bindTipsDialog.isShowing()) {
                bindTipsDialog.show();
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        jumpMine();
    }

    /**
     * 返回时跳转到我的页面或有赞页面
     */
    private void jumpMine() {
        // url holds jumpYouZanUrl as read at startup, but the else-if branch reads the application
        // field again. If something has cleared that field since, no YouZan page opens.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("/pages/my/my")) {
                MainActivity.start(this, 3, URLConfig.WEB_URL + "#" + url + "&f=app");
            } else if (!TextUtils.isEmpty(DongHeApplication.getInstance().jumpYouZanUrl)) {
                /**有赞登录成功回来**/
                YouZanActivity.startWithJump(this, DongHeApplication.getInstance().jumpYouZanUrl);
                // Consumed once: clearing it stops another jumpMine call from reopening the same
                // YouZan page.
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
}
