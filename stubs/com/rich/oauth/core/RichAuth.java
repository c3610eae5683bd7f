/*
 * Stand-in for the carrier one-key sign-in SDK (com.rich.oauth), a sign-in service that no
 * registry serves. Pre-login succeeds when the SIM belongs to China Mobile, Unicom or Telecom and
 * its number is known. login() shows the auth page over the calling activity: the app's custom
 * view, the masked number, the agreement box and the login button. The login button gives a
 * token for the SIM's number: Base64 (URL-safe) of "carrier=<type>&mobile=<number>&time=<ms>",
 * which the API server stand-in's oneClickLogin reads.
 */
package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class RichAuth {
    private static final RichAuth instance = new RichAuth();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog authPage;

    public static RichAuth getInstance() {
        return instance;
    }

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" for any other SIM or none. */
    public String getOperatorType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return "0";
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            default:
                return "0";
        }
    }

    private String simNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number.replace("+86", "").trim();
        } catch (SecurityException e) {
            return "";
        }
    }

    public void preLogin(Activity activity, PreLoginCallback callback) {
        String type = getOperatorType(activity);
        // The number is read from the SIM through TelephonyManager, which often gives nothing or
        // needs a phone-state permission (the catch turns a SecurityException into an empty
        // number); carrier one-key sign-in instead learns the number, masked, from the carrier's
        // network during pre-login.
        String number = simNumber(activity);
        handler.post(() -> {
            if ("0".equals(type)) {
                callback.onPreLoginFailure("当前SIM卡不支持一键登录");
            } else if (TextUtils.isEmpty(number)) {
                callback.onPreLoginFailure("未获取到本机号码");
            } else {
                callback.onPreLoginSuccess();
            }
        });
    }

    public void login(Activity activity, TokenCallback callback, UIConfigBuild config) {
        String type = getOperatorType(activity);
        String number = simNumber(activity);
        if ("0".equals(type) || TextUtils.isEmpty(number)) {
            handler.post(() -> callback.onTokenFailureResult("未获取到本机号码"));
            return;
        }
        closeOauthPage();
        Dialog page = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(activity);
        if (config.authContentView != null) {
            if (config.authContentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) config.authContentView.getParent()).removeView(config.authContentView);
            }
            root.addView(config.authContentView, new FrameLayout.LayoutParams(-1, -1));
        }
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView numberView = new TextView(activity);
        numberView.setText(number.length() >= 11 ? number.substring(0, 3) + "****" + number.substring(7) : number);
        numberView.setTextColor(config.numberColor);
        numberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.numberSize);
        panel.addView(numberView);
        TextView loginButton = new TextView(activity);
        loginButton.setText(config.loginBtnText);
        loginButton.setTextColor(config.loginBtnTextColor);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.loginBtnTextSize);
        loginButton.setGravity(Gravity.CENTER);
        if (config.loginBtnBg != 0) {
            loginButton.setBackgroundResource(config.loginBtnBg);
        }
        panel.addView(loginButton, new LinearLayout.LayoutParams(-1, (int) (44 * activity.getResources().getDisplayMetrics().density)));
        LinearLayout privacy = new LinearLayout(activity);
        CheckBox agree = new CheckBox(activity);
        agree.setChecked(config.protocolSelected);
        agree.setOnCheckedChangeListener((button, checked) -> callback.onCheckboxCheckedChange(checked));
        TextView privacyText = new TextView(activity);
        privacyText.setText(config.privacyContentText.replace("$$", ""));
        privacy.addView(agree);
        privacy.addView(privacyText);
        panel.addView(privacy);
        root.addView(panel, new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER));
        loginButton.setOnClickListener(v -> {
            JSONObject json = new JSONObject();
            if (!agree.isChecked()) {
                callback.onCheckboxChecked(activity, json);
                return;
            }
            callback.onLoginClickStart(activity, json);
            // The token is made on the device from the SIM's number and the clock, so no network
            // is used; carrier one-key sign-in gets its token from the carrier's network, and the
            // app's server then trades that token with the carrier for the number.
            String token = Base64.encodeToString(("carrier=" + type + "&mobile=" + number + "&time=" + System.currentTimeMillis())
                    .getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
            callback.onTokenSuccessResult(token, type);
            callback.onLoginClickComplete(activity, json);
            if (config.autoClose) {
                closeOauthPage();
            }
        });
        page.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                callback.onBackPressedListener();
                closeOauthPage();
                return true;
            }
            return false;
        });
        page.setContentView(root);
        page.show();
        authPage = page;
        callback.onCheckboxCheckedChange(agree.isChecked());
    }

    public void closeOauthPage() {
        if (authPage != null && authPage.isShowing()) {
            authPage.dismiss();
        }
        authPage = null;
    }
}
