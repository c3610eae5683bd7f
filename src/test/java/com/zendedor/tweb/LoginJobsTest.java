/*
 * Robolectric tests of the app's login flows. They cover carrier one-key login started from the
 * web bridge, the fallback to web login, the return to a shop page, the WeChat auth round trip
 * with a faked WeChat reply, phone linking, SMS code entry with its resend limits, and storing and
 * clearing user info. Each test shapes the device through Harness (SIM, installed apps), arranges
 * or reads server state through server.data and server.smsCode, drives screens, and then checks
 * the next started intent, the toast or the dialog. Harness resets the app's singletons before
 * each test, but the server object is shared, so accounts and sent codes added in one test stay
 * for later ones.
 */
package com.zendedor.tweb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zendedor.tweb.activity.LinkPhoneActivity;
import com.zendedor.tweb.activity.LoginActivity;
import com.zendedor.tweb.activity.NewLoginActivity;
import com.zendedor.tweb.activity.SendPhoneVerCodeActivity;
import com.zendedor.tweb.activity.WebLoginActivity;
import com.zendedor.tweb.activity.YouZanActivity;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.utils.onekeylogin.OneKeyLoginUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends Harness {
    /**
     * The Robolectric application, used to build intents, read string resources and see activities
     * started from the application context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Ticks the agreement box of the one-key auth page and taps its login button. */
    private static void loginOnAuthPage() {
        // Assumes the auth page is the most recent dialog and that it is showing.
        Dialog page = latestDialog();
        assertTrue(page.isShowing());
        // Ticks the first CheckBox under the page's root view, then taps the TextView whose text
        // is exactly the one-key login label.
        find(page.getWindow().getDecorView(), CheckBox.class, null).setChecked(true);
        click(find(page.getWindow().getDecorView(), TextView.class, "本手机号一键登录"));
    }

    @Test
    public void toLoginWithOneKeyLoginReloadsRedirectWithToken() {
        // A carrier code together with a number; the test then waits for OneKeyLoginUtil to report
        // that pre-login succeeded before asking to log in.
        simCard("46000", "13800138000");
        MainActivity activity = main();
        waitFor("pre-login", OneKeyLoginUtil::isProLoginSuccess);
        bridge(activity.mWebView).ToLogin("{\"data\":{\"redirect_url\":\"/pages/my/my\"}}");
        idle();
        // The auth dialog must show the operator line that fits code "46000".
        TextView operator = find(latestDialog().getWindow().getDecorView(), TextView.class, "中国移动提供认证服务");
        assertTrue(operator != null);
        loginOnAuthPage();
        // peekNextStartedActivity leaves the intent in place, so nextStarted below can still take
        // it.
        waitFor("the redirect", () -> shadowOf(activity).peekNextStartedActivity() != null);
        String token = UserInfoManager.getInstance().getToken();
        assertFalse(token.isEmpty());
        assertEquals("13800138000", UserInfoManager.getInstance().getPhone());
        // The redirect is WEB_URL + "#" + redirect_url + "?t=" + token; with token "abc" that is
        // WEB_URL#/pages/my/my?t=abc.
        assertEquals(URLConfig.WEB_URL + "#/pages/my/my?t=" + token, nextStarted(activity).getStringExtra("url"));
    }

    @Test
    public void toLoginWithoutCarrierSimOpensWebLogin() {
        // Code "310260" and an empty number; the test expects ToLogin to open the web login page
        // with f=app&from=2, and no auth dialog.
        simCard("310260", "");
        MainActivity activity = main();
        bridge(activity.mWebView).ToLogin("{\"data\":{\"redirect_url\":\"/pages/my/my\"}}");
        waitFor("the web login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(URLConfig.WEB_URL + "#/pages/account/login?f=app&from=2", nextStarted(activity).getStringExtra("url"));
    }

    @Test
    public void newLoginReturnsToTheShopPageThatAskedForLogin() {
        simCard("46001", "13800138000");
        // The shop URL is stored before the login screen opens, and the test expects login success
        // to open YouZanActivity with that URL.
        DongHeApplication.getInstance().jumpYouZanUrl = "https://shop.youzan.example/goods/9";
        NewLoginActivity activity = launch(NewLoginActivity.class, new Intent(app, NewLoginActivity.class));
        waitFor("the auth page", () -> latestDialog() != null && latestDialog().isShowing());
        loginOnAuthPage();
        waitFor("the shop", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent shop = nextStarted(activity);
        assertEquals(YouZanActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("https://shop.youzan.example/goods/9", shop.getStringExtra("url"));
        YouZanActivity page = launch(YouZanActivity.class, shop);
        // Going back from the shop page is expected to start MainActivity.
        page.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(page).getComponent().getClassName());
        // A new URL is stored; leaving the login screen with back is still expected to open the
        // shop, now at goods/10.
        DongHeApplication.getInstance().jumpYouZanUrl = "https://shop.youzan.example/goods/10";
        NewLoginActivity backedOut = launch(NewLoginActivity.class, new Intent(app, NewLoginActivity.class));
        backedOut.onBackPressed();
        assertEquals("https://shop.youzan.example/goods/10", nextStarted(backedOut).getStringExtra("url"));
    }

    @Test
    public void loginScreenGatesWeChatOnAgreementAndOpensPhoneTab() {
        LoginActivity activity = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // On a fresh screen the agreement is not ticked, so the WeChat button only shows the
        // agreement toast.
        click(activity.findViewById(R.id.id_wechat_login_tv));
        assertEquals(app.getString(R.string.str_login_agreement_tips), toastText());
        click(activity.findViewById(R.id.id_phone_login_tv));
        Intent web = nextStarted(activity);
        assertEquals(URLConfig.WEB_URL + "#/pages/public/login?tabIndex=0&f=app", web.getStringExtra("url"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginScreenTypeOneShowsBindPromptOnce() {
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                org.robolectric.Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        LoginActivity activity = controller.get();
        // Two type-1 intents in a row must leave the same dialog object as the latest one, so the
        // bind prompt is shown once.
        controller.newIntent(new Intent().putExtra("type", 1));
        Dialog prompt = latestDialog();
        assertEquals(app.getString(R.string.str_bind_account_tips), dialogText(prompt, R.id.content_tv));
        controller.newIntent(new Intent().putExtra("type", 1));
        assertTrue(prompt == latestDialog());
        click(prompt, R.id.right_tv);
        assertEquals(LinkPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void handleWxFnNeedsWeChatThenSendsTheLoginRequest() {
        MainActivity activity = main();
        DongHeJSInterface js = bridge(activity.mWebView);
        // WeChat is not installed yet, so the bridge shows the toast; installApp is enough for the
        // second call to start an activity in the com.tencent.mm package.
        js.handleWxFn("{}");
        assertEquals("您未安装微信，请安装后重试！", toastText());
        installApp("com.tencent.mm");
        js.handleWxFn("{}");
        idle();
        assertTrue(shadowOf(app).getNextStartedActivity().getComponent().getPackageName().equals("com.tencent.mm"));
    }

    /** WeChat's answer to the login request, delivered to the app as WeChat sends it. */
    private WXEntryActivity weChatAnswers(int errCode, String code, String state) {
        // Serializes a SendAuth.Resp into a bundle, adds a token key, and has MMessageActV2
        // deliver it to this app's package. The activity the SDK starts is taken from the
        // application's started list and launched, giving the WXEntryActivity that handles the
        // reply.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(MMessageActV2.send(app, args));
        return launch(WXEntryActivity.class, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void weChatLoginBindsThePhoneOnceThenLogsStraightIn() throws Exception {
        // No carrier number, so ToLogin goes to web login. An account with phone 13500135000 is
        // added to the shared server data before any request is made.
        simCard("310260", "");
        JsonObject account = new JsonObject();
        account.addProperty("phone", "13500135000");
        server.data.getAsJsonArray("accounts").add(account);
        MainActivity activity = main();
        bridge(activity.mWebView).handleWxFn("{}");
        assertEquals("您未安装微信，请安装后重试！", toastText());
        installWeChat();
        bridge(activity.mWebView).ToLogin("{\"data\":{\"redirect_url\":\"/pages/my/my\"}}");
        waitFor("the web login", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // Takes the web login intent off the list so that later reads of started activities see
        // only what follows.
        nextStarted(activity);
        bridge(activity.mWebView).handleWxFn("{}");
        // The state sent to WeChat is the redirect_url from ToLogin, so the redirect comes back in
        // WeChat's reply.
        String state = shadowOf(app).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_state");
        assertEquals("/pages/my/my", state);

        WXEntryActivity unbound = weChatAnswers(BaseResp.ErrCode.ERR_OK, "wxcode1", state);
        waitFor("the bind prompt", () -> shadowOf(unbound).peekNextStartedActivity() != null);
        // The intent WXEntryActivity starts is passed to the running MainActivity by hand through
        // onNewIntent.
        activity.onNewIntent(nextStarted(unbound));
        assertEquals(app.getString(R.string.str_bind_account_tips), dialogText(latestDialog(), R.id.content_tv));
        click(latestDialog(), R.id.right_tv);
        assertEquals(LinkPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // Links 13500135000, then types the code the server recorded for it; the code is entered
        // without tapping a button, and the test expects that to sign in and open
        // WEB_URL#/?f=app&t=token.
        SendPhoneVerCodeActivity code = codeScreenFor("13500135000");
        ((EditText) code.findViewById(R.id.et_input_code)).setText(server.smsCode("13500135000"));
        waitFor("the main page", () -> shadowOf(code).peekNextStartedActivity() != null);
        assertEquals(URLConfig.WEB_URL + "#/?f=app&t=" + UserInfoManager.getInstance().getToken(), nextStarted(code).getStringExtra("url"));

        // The token is cleared so the checks below prove the second reply signs in again by
        // itself.
        UserInfoManager.getInstance().setToken("");
        // The same WeChat code now leads straight to the page that asked for login, with no bind
        // prompt.
        WXEntryActivity bound = weChatAnswers(BaseResp.ErrCode.ERR_OK, "wxcode1", state);
        waitFor("the asking page", () -> shadowOf(bound).peekNextStartedActivity() != null);
        assertEquals(URLConfig.WEB_URL + "#/pages/my/my?t=" + UserInfoManager.getInstance().getToken(), nextStarted(bound).getStringExtra("url"));
        assertFalse(UserInfoManager.getInstance().getToken().isEmpty());
        assertEquals("13500135000", UserInfoManager.getInstance().getPhone());
        assertTrue(bound.isFinishing());

        // A cancelled reply with no code is expected to show the login-failed toast and finish the
        // entry activity.
        WXEntryActivity cancelled = weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null, state);
        assertEquals(app.getString(R.string.str_login_fail), toastText());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void webLoginLoadsTheRequestedTab() {
        WebLoginActivity activity = launch(WebLoginActivity.class, new Intent(app, WebLoginActivity.class).putExtra("type", 1));
        android.webkit.WebView web = find(activity.getWindow().getDecorView(), android.webkit.WebView.class, null);
        // Type 1 is expected to load the login page at tabIndex=1 on this fixed test host.
        assertEquals("https://test.app.example/#/pages/public/login?tabIndex=1", loadedUrl(web));
    }

    @Test
    public void linkPhoneChecksTheNumberThenSendsTheCode() {
        LinkPhoneActivity activity = launch(LinkPhoneActivity.class, new Intent(app, LinkPhoneActivity.class));
        EditText phone = activity.findViewById(R.id.id_phone_et);
        TextView error = activity.findViewById(R.id.errorMsg);
        InputMethodManager keyboard = app.getSystemService(InputMethodManager.class);
        // The keyboard must come up by itself after launch, before any tap on the field.
        waitFor("the keyboard", () -> shadowOf(keyboard).isSoftInputVisible());
        click(phone);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // The three numbers go through the checks in turn: empty gives the empty-number message,
        // "15412345678" the format message, and "13700137000" is accepted.
        click(activity.findViewById(R.id.id_sendcode_tv));
        assertEquals(app.getString(R.string.str_phone_is_null), error.getText().toString());
        phone.setText("15412345678");
        click(activity.findViewById(R.id.id_sendcode_tv));
        assertEquals(app.getString(R.string.str_phone_is_incorrect_format), error.getText().toString());
        phone.setText("13700137000");
        click(activity.findViewById(R.id.id_sendcode_tv));
        waitFor("the code screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent code = nextStarted(activity);
        assertEquals(SendPhoneVerCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("13700137000", code.getStringExtra("phoneNumber"));
        // The server must have recorded a six-digit code for the accepted number.
        assertTrue(server.smsCode("13700137000").matches("\\d{6}"));

        // A second send for the same number straight after is refused by the server; its toast
        // arrives asynchronously, hence the waitFor.
        LinkPhoneActivity again = launch(LinkPhoneActivity.class, new Intent(app, LinkPhoneActivity.class));
        ((EditText) again.findViewById(R.id.id_phone_et)).setText("13700137000");
        click(again.findViewById(R.id.id_sendcode_tv));
        waitFor("the refusal", () -> "验证码获取频率太高,请稍后再试".equals(toastText()));
    }

    /**
     * Each call sends a real code request for phone to the server, so it counts toward that
     * number's resend limit.
     */
    private SendPhoneVerCodeActivity codeScreenFor(String phone) {
        LinkPhoneActivity link = launch(LinkPhoneActivity.class, new Intent(app, LinkPhoneActivity.class));
        ((EditText) link.findViewById(R.id.id_phone_et)).setText(phone);
        click(link.findViewById(R.id.id_sendcode_tv));
        waitFor("the code screen", () -> shadowOf(link).peekNextStartedActivity() != null);
        return launch(SendPhoneVerCodeActivity.class, nextStarted(link));
    }

    @Test
    public void verificationCodeSixthDigitLogsInWithRelevanceToken() {
        SendPhoneVerCodeActivity activity = codeScreenFor("13800138000");
        EditText code = activity.findViewById(R.id.et_input_code);
        String right = server.smsCode("13800138000");
        // Picks a six-digit code that cannot equal the right one: "000000", or "111111" when the
        // right code is "000000".
        code.setText(right.equals("000000") ? "111111" : "000000");
        waitFor("the error", () -> "验证码错误".contentEquals(((TextView) activity.findViewById(R.id.id_errormsg)).getText()));
        code.setText(right);
        waitFor("the main page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // The token and phone are read from stored preferences, and the token must also appear in
        // the landing URL.
        String token = SpHelperUtil.getInstance(app).get("token", "");
        assertFalse(token.isEmpty());
        assertEquals("13800138000", SpHelperUtil.getInstance(app).get("phone", ""));
        assertEquals(URLConfig.WEB_URL + "#/?f=app&t=" + token, nextStarted(activity).getStringExtra("url"));
    }

    @Test
    public void verificationOfUnregisteredPhoneOffersRegistration() {
        SendPhoneVerCodeActivity activity = codeScreenFor("13900139000");
        ((EditText) activity.findViewById(R.id.et_input_code)).setText(server.smsCode("13900139000"));
        // Checks that content_tv exists before reading it, because dialogText would throw on a
        // dialog without that view.
        waitFor("the register dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.content_tv) != null
                && app.getString(R.string.str_register_tips).equals(dialogText(latestDialog(), R.id.content_tv)));
        click(latestDialog(), R.id.right_tv);
        assertEquals(URLConfig.WEB_URL + "#/pages/public/register", nextStarted(activity).getStringExtra("url"));
    }

    @Test
    public void toUserinfoStoresLoginAndBindsPushAlias() {
        // The push SDK is set up first; the test then waits for the server to log the bind-alias
        // POST.
        PushManager.getInstance().initialize(app);
        MainActivity activity = main();
        DongHeApplication.getInstance().jumpYouZanUrl = "https://shop.youzan.example/goods/3";
        bridge(activity.mWebView).toUserinfo("{\"data\":{\"t\":\"tokA\",\"number\":\"13800138000\"}}");
        assertEquals("tokA", SpHelperUtil.getInstance(app).get("token", ""));
        waitFor("bindAlias", () -> server.requests.contains("POST /api/thirdparty/pushMessage/bingAlias"));
        Intent shop = nextStarted(activity);
        assertEquals(YouZanActivity.class.getName(), shop.getComponent().getClassName());
    }

    @Test
    public void toClearUserInfoLogsOut() {
        // Sets up a signed-in state before the main screen opens; toClearUserInfo must clear it at
        // once, with no idle.
        UserInfoManager.getInstance().setToken("tokB");
        UserInfoManager.getInstance().setPhone("13800138000");
        OneKeyLoginUtil.setProLoginSuccess(true);
        MainActivity activity = main();
        bridge(activity.mWebView).toClearUserInfo("{}");
        assertEquals("", UserInfoManager.getInstance().getToken());
        assertEquals("", SpHelperUtil.getInstance(app).get("phone", "x"));
        assertFalse(OneKeyLoginUtil.isProLoginSuccess());
        MainActivity next = main();
        // A fresh main screen must load its page without a t= token.
        assertFalse(loadedUrl(next.mWebView).contains("t="));
    }

    @Test
    public void bindAccountPromptOpensLinkPhone() {
        MainActivity activity = main();
        // Type 502 shows the bind prompt. Its left button gives the login-failed toast, and on a
        // second prompt the right button opens LinkPhoneActivity.
        activity.onNewIntent(new Intent().putExtra("type", 502));
        Dialog prompt = latestDialog();
        assertEquals(app.getString(R.string.str_bind_account_tips), dialogText(prompt, R.id.content_tv));
        click(prompt, R.id.left_tv);
        assertEquals(app.getString(R.string.str_login_fail), toastText());
        activity.onNewIntent(new Intent().putExtra("type", 502));
        click(latestDialog(), R.id.right_tv);
        assertEquals(LinkPhoneActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void codeScreenBackKeepsTheResendWindowForTheSamePhone() {
        SendPhoneVerCodeActivity code = codeScreenFor("13600136000");
        code.onBackPressed();
        Intent back = nextStarted(code);
        assertEquals(LinkPhoneActivity.class.getName(), back.getComponent().getClassName());
        // Going back carries the time left before a new code may be sent, which must still be over
        // 3000 ms.
        assertTrue(back.getLongExtra("downTime", 0) > 3000);
        LinkPhoneActivity link = launch(LinkPhoneActivity.class, back);
        // The request count is taken before both sends below, so the later equality shows that
        // neither send reached the server.
        int requests = server.requests.size();
        ((EditText) link.findViewById(R.id.id_phone_et)).setText("13600136001");
        click(link.findViewById(R.id.id_sendcode_tv));
        // Inside the window a different number is refused on the device with this toast, which is
        // worded differently from the server's refusal.
        assertEquals("验证码获取频率太高,稍后再试", toastText());
        ((EditText) link.findViewById(R.id.id_phone_et)).setText("13600136000");
        click(link.findViewById(R.id.id_sendcode_tv));
        // The same number goes straight to the code screen, reusing the code already sent.
        assertEquals(SendPhoneVerCodeActivity.class.getName(), nextStarted(link).getComponent().getClassName());
        assertEquals(requests, server.requests.size());
        LinkPhoneActivity later = launch(LinkPhoneActivity.class, back);
        // Moves the main looper clock past the window: with downTime 58000 ms it advances 59000
        // ms, after which a new number is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(back.getLongExtra("downTime", 0) + 1000));
        ((EditText) later.findViewById(R.id.id_phone_et)).setText("13600136001");
        click(later.findViewById(R.id.id_sendcode_tv));
        waitFor("the code screen", () -> shadowOf(later).peekNextStartedActivity() != null);
        assertEquals("13600136001", nextStarted(later).getStringExtra("phoneNumber"));
    }
}
