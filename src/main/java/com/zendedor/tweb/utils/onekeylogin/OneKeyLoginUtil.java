/*
 * Drives carrier one-tap login through the RichAuth SDK. preLogin runs the number lookup once and
 * records success in a static flag shared by every instance. getToken builds the custom
 * authorization page and, once the SDK returns an operator token, posts it with the operator type
 * through HttpRequestModel.oneClickLogin. A successful reply stores the session token and phone,
 * then routes to MainActivity with the token appended to url, or to YouZanActivity when the
 * context is a NewLoginActivity. The page's alternative-login entries go through showConfirmPopup,
 * which is gated by isChecked, the field that the SDK checkbox callback keeps updated.
 */
package com.zendedor.tweb.utils.onekeylogin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.activity.BaseActivity;
import com.zendedor.tweb.activity.CommonWebViewActivity;
import com.zendedor.tweb.activity.NewLoginActivity;
import com.zendedor.tweb.activity.YouZanActivity;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;
import com.zendedor.tweb.bean.OneClickLoginBean;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.newhttp.HttpRequestModel;
import com.zendedor.tweb.newhttp.RxObserver;
import com.zendedor.tweb.utils.SpanUtil;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.ToolUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.wechat.WeChatInstance;
import com.zendedor.tweb.weight.dialog.ToastDialog;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.RichLogUtil;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginUtil {

    public static final String AGREEMENT = "agreement";

    /**
     * Index argument passed to MainActivity.start for every alternative login page, while the
     * post-login redirect passes 0 instead.
     */
    private static final int CHANNEL_INDEX = 1;
    /**
     * 判断预登录是否成功
     */
    private static boolean proLoginSuccess = false;

    /**
     * Web route that is appended after "#" in the MainActivity redirect once login succeeds, so it
     * must be non-null by then because contains is called on it.
     */
    private String url;

    /**
     * Optional; when set, it receives the logged-in phone number through bindAlias right after the
     * session is stored.
     */
    private DongHeJSInterface jsInterface;

    /**
     * The value "youzan" selects from=1 in loginother and hides the account entry on the custom
     * page. getContentView reads it while getToken runs, so it must be set before getToken.
     */
    private String fromPage;

    /**
     * Starts false to match setProtocolSelected(false) on the SDK page. The SDK's checkbox
     * callback is the only shown code that sets it besides setChecked.
     */
    private boolean isChecked;


    /**
     * Invoked both by the SDK back-press callback, with a null view, and by the custom return
     * icon, with the icon as the view.
     */
    private View.OnClickListener clickListener;

    public OneKeyLoginUtil(String url) {
        super();
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setJsInterface(DongHeJSInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * The flag is static, so it is true only between a pre-login success and the next token
     * success or pre-login failure, whichever instance triggers them.
     */
    public static boolean isProLoginSuccess() {
        return proLoginSuccess;
    }

    public static void setProLoginSuccess(boolean proLoginSuccess) {
        OneKeyLoginUtil.proLoginSuccess = proLoginSuccess;
    }

    public String getFromPage() {
        return fromPage;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }

    /**
     * 预登录 提前获取本机号码，加快拉起授权页面
     */
    public void preLogin(Context context, PreLoginCallback callback) {
        //判断预登录是否成功过，避免重复拉取授权页面
        if (isProLoginSuccess()) {
            // Returning here skips the callback entirely, so a caller must not wait on it when
            // isProLoginSuccess() is already true.
            RichLogUtil.e("预登录已经成功过");
            return;
        }
        // The context must be a BaseActivity, since both outcomes cast it to dismiss its dialog.
        // The flag is updated before the caller's callback runs, so the callback sees the new
        // state.
        RichAuth.getInstance().preLogin((Activity) context, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                RichLogUtil.e("预登录成功");
                setProLoginSuccess(true);
                ((BaseActivity) context).dismissDialog();
                if (callback != null) {
                    callback.onPreLoginSuccess();
                }

            }

            @Override
            public void onPreLoginFailure(String msg) {
                // Clearing the flag lets the next preLogin call retry instead of returning early.
                setProLoginSuccess(false);

                RichLogUtil.e("预登录失败:" + msg);
                ((BaseActivity) context).dismissDialog();
                if (callback != null) {
                    callback.onPreLoginFailure(msg);
                }
            }

        });
    }

    /**
     * Opens the web login page in MainActivity from a newly started thread. The from parameter is
     * 1 when fromPage is "youzan" and 2 for anything else, including null.
     */
    public void loginother(Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                if (TextUtils.equals(getFromPage(), "youzan")) {
                    MainActivity.start(context, CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/login?f=app&from=1");
                } else {
                    MainActivity.start(context, CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/login?f=app&from=2");
                }
            }

        };
        thread.start();
    }

    /**
     * 获取 token 接入官方SDK
     */
    public void getToken(Context mContext) {
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        // 设置自定义授权页view
        View authView = getContentView(mContext, R.layout.layout_onekey_login, builder);
        builder.setAuthContentView(authView);
        builder.setStatusBar(Color.WHITE, true);
        builder.setFitsSystemWindows(true);
        //  设置号码样式
        builder.setNumberColor(0xff333333);
        builder.setNumberSize(30, false);
        builder.setNumberOffsetX(0);// 显示位置在屏幕宽度中心，负数向左偏移，正数向右偏移
        builder.setNumFieldOffsetY(230);
        // 设置登录按钮样式
        builder.setLoginBtnBg(R.drawable.bg_phone_login);
        builder.setLoginBtnText("本手机号一键登录");
        builder.setLoginBtnTextSize(16);
        builder.setLoginBtnTextBold(false);
        // The display width is read in pixels and converted with px2dp so the button width is
        // given in the same unit as the other sizes; mContext must be a BaseActivity for the
        // window manager cast.
        int screenWidth;
        Display defaultDisplay = ((BaseActivity) mContext).getWindowManager().getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        screenWidth = point.x;
        screenWidth = ToolUtil.px2dp(screenWidth);
        //  设置登录按钮高度和宽度
        builder.setLoginBtnWidth(screenWidth);
        builder.setLoginBtnHight(44);
        //  设置登录按钮文字颜色
        builder.setLoginBtnTextColor(0xffffffff);
        //  设置登录按钮位置header
        builder.setLogBtnOffsetY(320);
        // 设置登录按与屏幕的距离
        builder.setLogBtnMarginLeft(12);
        builder.setLogBtnMarginRight(12);
        // 是否默认勾选服务条款
        builder.setProtocolSelected(false);
        // 是否选择服务条款并点击登录时提示
        builder.setCheckTipText("请勾选同意服务条款");
        //  设置第一条协议文本
        builder.setProtocol("示例公司平台服务协议", URLConfig.WEB_URL + "#/pages/protocol/platformProtocol?f=app");
        builder.setSecondProtocol("平台隐私协议", URLConfig.WEB_URL + "#/pages/protocol/privacyProtocol?f=app");
        builder.setThirdProtocol("交易公约", URLConfig.WEB_URL + "#/pages/protocol/transactions?f=app");
        // 设置协议的基本文本，比如登陆即同意，根据位置自行设置
        builder.setPrivacyContentText("已阅读并同意$$运营商条款$$示例公司平台服务协议、平台隐私协议、交易公约");
        // setPrivacyContentText 所传中文是否需要加书名号显示，true 加， fasle 不加。
        builder.setPrivacyBookSymbol(true);
        // 设置是否良好的动画效果。true 开启， fasle 不开启
        builder.setPrivacyAnimationBoolean(true);
        //  设置隐私协议文本的颜色,协议+协议名
        builder.setPrivacyColor(0xff4e93d6, 0xffadadad);
        //  设置隐私协议相对于授权页下边缘偏移量,偏移量大于checkbox的第一行与隐私协议第一行中点距离
        builder.setPrivacyOffsetY(380);
        //  设置隐私协议相对于授权页左边缘偏移量，偏移量大于checkbox的左边缘
        builder.setPrivacyMarginLeft(20);
        builder.setPrivacyMarginRight(30);
        //  设置隐私协议文本大小
        builder.setPrivacyTextSize(11);
        // 设置条款的基础颜色
        builder.setClauseBaseColor(0xff666666);
        // 设置条款名称的颜色
        builder.setClauseColor(0xff0085d0);
        // 设置按钮文本居中
        builder.setIsGravityCenter(false);
        // 设置Checkbox的位置
        builder.setCheckBoxLocation(0);
        // 设置Checkbox的图标的宽度
        builder.setCheckBoxImageWidth(16);
        // 设置Checkbox的图标的高度
        builder.setCheckBoxImageheight(16);
        //导航返回按键样式
        //  设置授权页的导航栏背景颜色
        builder.setPrivacyNavBgColor(Color.BLUE);
        //  设置授权页的导航栏文字颜色
        builder.setPrivacyNavTextColor(Color.WHITE);
        //  设置授权页的导航栏文字大小
        builder.setPrivacyNavTextSize(15);
        //  设置导航栏返回图标
        builder.setPrivacyNavReturnBackClauseLayoutResID(R.layout.title_layout);
        //  设置授权页动画
        builder.setAuthPageActIn("in_activity", "out_activity");

        //  设置关闭动画
        builder.setAuthPageActOut("in_activity", "out_activity");

        builder.setAutoClosAuthPage(true);

        //  设置授权界面的语言
        //  0：中文。1：繁体。2：英文
        builder.setAppLanguageType(0);

        // The config is frozen here; any builder change after build() does not reach the login
        // call below.
        UIConfigBuild baseUIConfig = builder.build();

        RichAuth.getInstance().login((Activity) mContext, new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String operatorToken, String carrier) {
                // The token is consumed by this login, so the flag is cleared to make the next
                // attempt run a fresh preLogin.
                setProLoginSuccess(false);
                // 获取Token成功回调
                RichLogUtil.e("token received");
                JSONObject jsonObject = new JSONObject();
                try {
                    // The carrier field takes the SDK's operator type as an integer rather than
                    // the carrier string passed to this callback.
                    jsonObject.put("carrier", Integer.parseInt(RichAuth.getInstance().getOperatorType(mContext)));
                    jsonObject.put("operatorToken", operatorToken);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBody requestBody = RequestBody.create(MediaType.get("application/json;charset=UTF-8"), jsonObject.toString());
                // The backend reply decides everything that follows: storing the session, the
                // optional alias binding and the redirect.
                HttpRequestModel.getInstance().oneClickLogin(requestBody, new RxObserver<OneClickLoginBean>() {
                    @Override
                    public void onSuccess(OneClickLoginBean oneClickLoginBean) {
                        // A null bean leaves the stored token and phone unchanged and counts as a
                        // failed login.
                        if (oneClickLoginBean != null) {
                            UserInfoManager.getInstance().setToken(oneClickLoginBean.getToken());
                            UserInfoManager.getInstance().setPhone(oneClickLoginBean.getNumber());
                            SpHelperUtil.getInstance(mContext).put("phone", oneClickLoginBean.getNumber());
                        } else {
                            onError("请求失败");
                            return;
                        }

                        // Runs only after the token and phone are stored, so the alias matches the
                        // saved phone.
                        if (jsInterface != null) {
                            jsInterface.bindAlias(oneClickLoginBean.getNumber());
                        }
                        // Only these two activity types navigate; any other context stores the
                        // session and stays where it is.
                        if (mContext instanceof MainActivity) {
                            String newUrl = "";
                            // The token is joined with & or ?, depending on whether url already
                            // has a query. For example, "/pages/a?x=1" becomes "/pages/a?x=1&t=" +
                            // token, and "/pages/a" becomes "/pages/a?t=" + token, before WEB_URL
                            // and "#" are prefixed.
                            if (url.contains("?")) {
                                newUrl = url + "&t=";
                            } else {
                                newUrl = url + "?t=";
                            }
                            MainActivity.start(mContext, 0, URLConfig.WEB_URL + "#" + newUrl + oneClickLoginBean.getToken());
                        } else if (mContext instanceof NewLoginActivity) {
                            // Continues to the stored jumpYouZanUrl and passes "loginActivity" as
                            // the source tag.
                            YouZanActivity.startWithJump(mContext, DongHeApplication.getInstance().jumpYouZanUrl, "loginActivity");
                        }

                    }

                    @Override
                    public void onError(String msg) {
                        // Also reached from onSuccess when the bean is null, so both cases show
                        // the same prefixed toast.
                        ToastUtil.showToast(mContext, "oneClickLogin:" + msg);
                    }

                    // The subscription is not kept, so nothing here disposes the request.
                    @Override
                    public void onDisposable(Disposable d) {

                    }
                });
            }

            @Override
            public void onTokenFailureResult(String error) {
                // 获取Token失败回调
                RichLogUtil.e("onTokenFailureResult" + error);
                // A token failure only shows a toast; the pre-login flag is left as it was.
                ToastUtil.showToast(mContext, "onTokenFailureResult:" + error);

            }

            // This callback only logs; navigation to other login methods comes from the custom
            // page's buttons.
            @Override
            public void onOtherLoginWayResult() {
                // 使用其他方式登录回调
                RichLogUtil.e("使用其他方式登录回调");

            }

            @Override
            public void onBackPressedListener() {
                // 点击授权页返回按钮回调
                if (clickListener != null) {
                    // A null view is passed, so the listener must not rely on its argument.
                    clickListener.onClick(null);
                }

            }

            @Override
            public void onCheckboxChecked(Context context, JSONObject jsonObject) {
                // 设置授权页勾选框和登录按钮的监听事件。
                RichLogUtil.e("设置授权页勾选框和登录按钮的监听事件");
                // This shows the agree-to-terms prompt every time the SDK invokes it, whatever the
                // JSON contents.
                ToastUtil.showGravityToast(mContext, "请阅读并同意协议");
            }

            @Override
            public void onLoginClickComplete(Context context, JSONObject jsonObject) {
                // 点击一键登录按钮回调
                RichLogUtil.e("onLoginClickComplete");
            }

            @Override
            public void onLoginClickStart(Context context, JSONObject jsonObject) {
                // 点击一键登录按钮回调
                RichLogUtil.e("onLoginClickStart");


            }

            @Override
            public void onCheckboxCheckedChange(boolean isChecked) {
                // The parameter shadows the field, so the outer instance is named explicitly. This
                // keeps the showConfirmPopup gate in sync with the SDK checkbox.
                OneKeyLoginUtil.this.isChecked = isChecked;
                // Here this is the anonymous callback, not the outer instance, so the logged
                // identity differs from the one in showConfirmPopup.
                Log.d("OneKeyLoginUtil - 1", "Utils:" + this.toString());
            }

        }, baseUIConfig);


    }

    /**
     * Resolves a phone number from an operator token through PhoneNumberNetForTencent and reports
     * the result as a toast; the context must be an Activity.
     */
    private void getPhoneNumberFromTencent(Context context, String token, String carrier) {
        PhoneNumberNetForTencent phoneNumberNetForTencent = new PhoneNumberNetForTencent(context);
        phoneNumberNetForTencent.setOnPhoneNumberListener(new PhoneNumberNetForTencent.OnPhoneNumberListener() {
            @Override
            public void onPhoneNumberSuccess(final String phoneNumber) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "取号返回:" + phoneNumber, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onPhoneNumberFailure(String msg) {
                Toast.makeText(context, "获取号码失败:" + msg, Toast.LENGTH_SHORT).show();
                RichLogUtil.e("获取号码失败: " + msg);
            }
        });
        phoneNumberNetForTencent.getPhoneNumber(token, carrier);
    }

    /**
     * 设置自定义授权页view
     */
    private View getContentView(final Context context, int resLayout, UIConfigBuild.Builder builder) {
        // The wrapper only supplies parent layout params for inflation. Because attachToRoot is
        // false, the returned topView is not a child of it.
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(params);
        RelativeLayout topView = (RelativeLayout) LayoutInflater.from(context).inflate(resLayout, relativeLayout, false);
        // The return icon first notifies clickListener, then closes the SDK page, so the listener
        // runs while the page is still open.
        ImageView imgTitle = topView.findViewById(R.id.cmcc_ouath_navi_return);
        imgTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                RichLogUtil.e("退出页面");
                RichAuth.getInstance().closeOauthPage();
            }
        });
        ImageView imgLogo = topView.findViewById(R.id.cmcc_ouath_image_logo);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) imgLogo.getLayoutParams();
        // Pushes the logo 40dp down from the top of the custom layout.
        lp.setMargins(0, ToolUtil.dp2px(40), 0, 0);
        imgLogo.setLayoutParams(lp);
        TextView textView = topView.findViewById(R.id.cmcc_ouath_state_text);
        String operatorType = RichAuth.getInstance().getOperatorType(context);
        // Each of the three operator codes sets its matching provider text; any other code leaves
        // the layout's default text.
        switch (operatorType) {
            case "1": {
                // 中国移动认证服务
                textView.setText("中国移动提供认证服务");
                break;
            }
            case "2": {
                // 中国联通认证服务
                textView.setText("中国联通提供认证服务");
                break;
            }
            case "3": {
                // 中国电信认证服务
                textView.setText("中国电信提供认证服务");
                break;
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        // A fixed 278dp top margin places the provider text below the number and button area set
        // in getToken.
        layoutParams.setMargins(0, ToolUtil.dp2px(278), 0, 0);
        textView.setLayoutParams(layoutParams);
        // 使用其他方式登录
        topView.findViewById(R.id.cmcc_ouath_other_way).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                //  退出授权页面
                RichAuth.getInstance().closeOauthPage();

            }
        });
        // When opened from "youzan", the account entry is hidden, so its click handler in
        // setOtherTypeClick can never fire.
        if (TextUtils.equals(getFromPage(), "youzan")) {
            topView.findViewById(R.id.llAccount).setVisibility(View.GONE);
        }
        setOtherTypeClick(topView, builder);
        return topView;
    }

    /**
     * Maps the four entries to codes 1 to 4 for showConfirmPopup: wechat, check code, password and
     * account, in that order.
     */
    private void setOtherTypeClick(RelativeLayout layout, UIConfigBuild.Builder builder) {
        layout.findViewById(R.id.llWechat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmPopup(layout.getContext(), 1);
            }
        });
        layout.findViewById(R.id.llCheckCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmPopup(layout.getContext(), 2);

            }
        });
        layout.findViewById(R.id.llPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmPopup(layout.getContext(), 3);
            }
        });
        layout.findViewById(R.id.llAccount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showConfirmPopup(layout.getContext(), 4);
            }
        });
    }

    /**
     * The dialog closes itself after 1000 ms. new Handler() binds to the calling thread's Looper,
     * so this must be called from a thread that has one, such as the main thread.
     */
    public void showCustomDialog(String content, Context context) {

        ToastDialog.Builder builder = new ToastDialog.Builder(context);
        builder.setMessage(content);
        //创建非阻塞性对话框
        final ToastDialog customDialog = builder.create();
        customDialog.show();
        Handler handler = new Handler();
        //延迟消失
        handler.postDelayed(new Runnable() {
            public void run() {
                customDialog.dismiss();
            }
        }, 1000);
    }

    /**
     * Code 1 starts WeChat login with the current url; codes 2, 3 and 4 open the code, password
     * and sub-account web pages; any other code does nothing.
     */
    private void showConfirmPopup(Context context, int type) {
        Log.d("OneKeyLoginUtil-2", "Utils:" + this.toString());

        // Switching is refused until the agreement checkbox on the SDK page is ticked.
        if (!isChecked) {
            ToastUtil.showGravityToast(context, "请勾选用户协议后再切换其他登陆方式");
            return;
        }
        switch (type) {
            case 1:
                WeChatInstance.getInstance(context).loginWeChat("login", url);
                break;
            case 2:
                MainActivity.start(context, CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/loginCode?tabIndex=0&f=app");
                break;
            case 3:
                MainActivity.start(context, CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/accountLogin?tabIndex=1&f=app");
                break;
            case 4:
                MainActivity.start(context, CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/subAccountLogin?");
                break;
        }

    }

    /**
     * Sends the same four destinations as showConfirmPopup but from tvAgree, without the isChecked
     * check, and makes the three agreement titles in tvContent clickable.
     */
    private void setViewClick(View layout, int type) {
        layout.findViewById(R.id.tvAgree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                switch (type) {
                    case 1:
                        WeChatInstance.getInstance(v.getContext()).loginWeChat("login", url);

                        break;
                    case 2:
                        MainActivity.start(v.getContext(), CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/loginCode?tabIndex=0&f=app");
                        break;
                    case 3:
                        MainActivity.start(v.getContext(), CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/accountLogin?tabIndex=1&f=app");
                        break;
                    case 4:
                        MainActivity.start(v.getContext(), CHANNEL_INDEX, URLConfig.WEB_URL + "#/pages/account/subAccountLogin?");
                        break;
                }


            }
        });
        TextView textView = layout.findViewById(R.id.tvContent);
        // The span positions follow the order of the titles passed last: 0, 1 and 2 open the
        // platform, privacy and transaction pages.
        SpanUtil.getInstance().setOnClickAndColor(layout.getContext().getResources().getString(R.string.newlogin_popup_confirm),
                Color.parseColor("#567EA7"),
                textView, new SpanUtil.OnViewClick() {

                    @Override
                    public void onItemOnclick(View view, int position) {
                        // This local variable shadows the url field, so the field is not changed
                        // by these clicks.
                        String url = "";
                        if (position == 0) {
                            url = URLConfig.WEB_URL + "#/pages/protocol/platformProtocol?f=app";
                        } else if (position == 1) {
                            url = URLConfig.WEB_URL + "#/pages/protocol/privacyProtocol?f=app";
                        } else if (position == 2) {
                            url = URLConfig.WEB_URL + "#/pages/protocol/transactions?f=app";
                        }

                        // Positions other than 0, 1 and 2 leave url empty, so no page opens.
                        if (!TextUtils.isEmpty(url)) {
                            CommonWebViewActivity.start(view.getContext(), url);
                        }
                    }
                }, "《示例公司平台服务协议》", "《隐私政策》",
                "《交易公约》");
    }

    public void setOnBackListener(View.OnClickListener onclickListener) {
        this.clickListener = onclickListener;
    }
}
