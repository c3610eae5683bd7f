/*
 * Drives the sharing, shop, customer-service, external-app, permission and scan flows that pages
 * start through the DongHeJSInterface bridge. Most tests open MainActivity with main(), call one
 * bridge method with a JSON payload, and read what Robolectric's shadows recorded: intents started
 * for a result, results fed back with receiveResult, toasts, dialogs and WebView loads. The shop
 * tests go further: shop() follows the ToYouzan intent into a real YouZanActivity, and shopPage()
 * reaches the JavaScript bridge registered on that activity's inner WebView. That way auth, share
 * and file-choosing calls arrive the way the shop page would make them. serverToken performs a
 * login against the Harness server to get a token that server accepts.
 */
package com.zendedor.tweb;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendedor.tweb.activity.CommonWebViewActivity;
import com.zendedor.tweb.activity.NewLoginActivity;
import com.zendedor.tweb.activity.YouZanActivity;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.activity.YunKeFuActivity;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.rmondjone.camera.CameraActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.tencent.smtt.sdk.CookieManager;
import com.youzan.androidsdkx5.YouzanBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopServiceJobsTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void shareTextGoesToWeChatChatAndCancelIsReported() throws Exception {
        installWeChat();
        MainActivity activity = main();
        // A WXTextObject share is started for a result on the chat share screen, with the text put
        // in EXTRA_TEXT.
        bridge(activity.mWebView).ToShareMessage("{\"action\":\"ToShareMessage\",\"data\":{\"type\":\"WXTextObject\",\"text\":\"年货节\"}}");
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", sent.intent.getComponent().getClassName());
        assertEquals("年货节", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
        // Feeding back RESULT_CANCELED to that request makes the activity toast its cancel
        // message.
        shadowOf(activity).receiveResult(sent.intent, Activity.RESULT_CANCELED, null);
        assertEquals("分享取消", toastText());
        // A webpage shared to moments becomes one text: title, description and webpageUrl, one per
        // line.
        bridge(activity.mWebView).ToShareMoment("{\"action\":\"ToShareMoment\",\"data\":{\"type\":\"WXWebpageObject\","
                + "\"webpageUrl\":\"https://tweb.vendor.example/#/goods/1\",\"title\":\"礼盒\",\"description\":\"好物\"}}");
        sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", sent.intent.getComponent().getClassName());
        assertEquals("礼盒\n好物\nhttps://tweb.vendor.example/#/goods/1", sent.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutWeChatFailsAndUnknownTypeSharesNothing() {
        MainActivity activity = main();
        DongHeJSInterface js = bridge(activity.mWebView);
        // With WeChat not installed, an image share is expected to end in the failure toast.
        js.ToShareMessage("{\"action\":\"ToShareMessage\",\"data\":{\"type\":\"WXImageObject\",\"imageData\":\"https://x.example/a.png\"}}");
        assertEquals("分享失败", toastText());
        // A type the bridge does not handle, such as WXMusicObject, starts no activity at all.
        js.ToShareMessage("{\"action\":\"ToShareMessage\",\"data\":{\"type\":\"WXMusicObject\"}}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /**
     * Returns the WebView that YouzanBrowser holds in its own view tree.
     */
    private static WebView inner(YouzanBrowser browser) {
        return find(browser, WebView.class, null);
    }

    /**
     * Returns the object the shop page talks to: the interface registered as YouzanJsBridge on the
     * inner WebView, so calling it acts like the page.
     */
    private static YouzanBrowser.Bridge shopPage(YouzanBrowser browser) {
        return (YouzanBrowser.Bridge) shadowOf(inner(browser)).getJavascriptInterface("YouzanJsBridge");
    }

    /**
     * Follows the path a page takes: ToYouzan on MainActivity must start YouZanActivity, and that
     * same intent is then launched, so its extras reach the shop.
     */
    private YouZanActivity shop(String url) {
        MainActivity activity = main();
        bridge(activity.mWebView).ToYouzan("{\"data\":{\"url\":\"" + url + "\"}}");
        Intent intent = nextStarted(activity);
        assertEquals(YouZanActivity.class.getName(), intent.getComponent().getClassName());
        return launch(YouZanActivity.class, intent);
    }

    /** A token that the API server stand-in issued for the phone. */
    private static String serverToken(String phone) throws Exception {
        // The operator token is the carrier, mobile and time fields encoded as URL-safe Base64
        // without line wrapping, so the phone number travels inside it.
        String operatorToken = android.util.Base64.encodeToString(("carrier=1&mobile=" + phone + "&time=1")
                .getBytes(StandardCharsets.UTF_8), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        // A real HTTP POST to the one-click login endpoint of the Harness server; the token is
        // read from data.token in the JSON reply.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "api/auth/frontend/login/oneClickLogin").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"carrier\":1,\"operatorToken\":\"" + operatorToken + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // For an error status, HttpURLConnection.getInputStream throws an IOException, and the
        // test fails there rather than at the JSON parse.
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new org.json.JSONObject(body).getJSONObject("data").getString("token");
    }

    @Test
    public void shopLoadsPagePullReloadsAndStateEventEndsRefreshWithTitle() {
        YouZanActivity activity = shop("https://shop.youzan.example/goods/5");
        YouzanBrowser browser = activity.findViewById(R.id.browser_view);
        WebView web = inner(browser);
        assertEquals("https://shop.youzan.example/goods/5", loadedUrl(web));
        TextView title = activity.findViewById(R.id.title_tv);
        // The title stays empty until a page has finished loading.
        assertEquals("", title.getText().toString());
        SmartRefreshLayout refresh = activity.findViewById(R.id.refreshLayout);
        // A pull-down gesture at x=100: down at y=10, moves every 20 px from 30 to 410, then up at
        // 410, about 400 px of drag in 500 ms.
        long t = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        // One idle second lets the release settle into Refreshing, and the refresh is expected to
        // reload the inner WebView exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RefreshState.Refreshing, refresh.getState());
        assertEquals(1, shadowOf(web).getReloadInvocations());
        // Finishing the page through the installed WebViewClient should end the refresh and copy
        // the browser's title into title_tv.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://shop.youzan.example/goods/5");
        // Two seconds of idling covers the refresh layout's return to RefreshState.None.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(RefreshState.None, refresh.getState());
        assertEquals(browser.getTitle(), title.getText().toString());
    }

    @Test
    public void shopAuthWithoutPhoneRemembersPageAndOpensLogin() {
        YouZanActivity activity = shop("https://shop.youzan.example/goods/6");
        YouzanBrowser browser = activity.findViewById(R.id.browser_view);
        // With no phone saved, auth records the current shop URL in jumpYouZanUrl and opens
        // NewLoginActivity.
        shopPage(browser).auth();
        idle();
        assertEquals("https://shop.youzan.example/goods/6", DongHeApplication.getInstance().jumpYouZanUrl);
        assertEquals(NewLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void shopAuthWithLoginSyncsShopSessionAndBadTokenGoesToLogin() throws Exception {
        // A saved phone plus a token issued by the server lets auth log into the shop; success
        // shows as a yz_open_id cookie for the shop URL in the SDK's CookieManager.
        SpHelperUtil.getInstance(app).put("phone", "13800138000");
        SpHelperUtil.getInstance(app).put("token", serverToken("13800138000"));
        YouZanActivity activity = shop("https://shop.youzan.example/goods/7");
        YouzanBrowser browser = activity.findViewById(R.id.browser_view);
        shopPage(browser).auth();
        waitFor("the shop session", () -> {
            String cookie = CookieManager.getInstance().getCookie("https://shop.youzan.example/goods/7");
            return cookie != null && cookie.contains("yz_open_id=yz");
        });
        // Replacing the token with one the server rejects makes the next auth open login again,
        // with the page remembered as before.
        SpHelperUtil.getInstance(app).put("token", "expired");
        shopPage(browser).auth();
        waitFor("the login screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(NewLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("https://shop.youzan.example/goods/7", DongHeApplication.getInstance().jumpYouZanUrl);
    }

    @Test
    public void shopAuthFailureShowsItsMessageAndTheShopStaysOpen() {
        SpHelperUtil.getInstance(app).put("phone", "13800138000");
        YouZanActivity activity = shop("https://shop.youzan.example/goods/8");
        // HTTP_SERVICE_URL is a public static, so pointing it at an unknown path makes the shop
        // login request fail; the expected toast carries the server's message with that path.
        URLConfig.HTTP_SERVICE_URL = server.baseUrl() + "gone/";
        shopPage(activity.findViewById(R.id.browser_view)).auth();
        waitFor("the failure's message", () -> toastText() != null);
        assertEquals("接口不存在: gone/api/member/youzan/loginOrRegister", toastText());
        // A failed shop login leaves the shop activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void shopShareAndChooserAndBack() throws Exception {
        installWeChat();
        YouZanActivity activity = shop("https://shop.youzan.example/goods/8");
        YouzanBrowser browser = activity.findViewById(R.id.browser_view);
        // A share from the shop page reaches WeChat as title, desc and link, one per line.
        shopPage(browser).share("{\"link\":\"https://shop.youzan.example/goods/8\",\"title\":\"坚果\",\"desc\":\"礼盒装\"}");
        idle();
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("坚果\n礼盒装\nhttps://shop.youzan.example/goods/8", share.getStringExtra(Intent.EXTRA_TEXT));
        // chooseFile starts an ACTION_GET_CONTENT picker; the result fed back is expected to reach
        // the page as an onFileChosen call with the URI JSON-escaped.
        shopPage(browser).chooseFile("image/*");
        idle();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        WebView web = inner(browser);
        // The page call may arrive through loadUrl or evaluateJavascript, so both are joined
        // before the substring check.
        String handedBack = loadedUrl(web) + shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(handedBack, handedBack.contains("onFileChosen(\"content:\\/\\/media\\/1\")"));
        // A one-element array lets the lambda store the URI; starting at Uri.EMPTY makes a
        // callback that never ran visible.
        Uri[] picked = {Uri.EMPTY};
        // Through the chrome client's openFileChooser, the picked URI goes to the given callback
        // instead of to the page.
        browser.getWebChromeClient().openFileChooser(uri -> picked[0] = uri, "image/*", "");
        ShadowActivity.IntentForResult input = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(input.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/2")));
        assertEquals(Uri.parse("content://media/2"), picked[0]);
        // Three history entries give the WebView pages to go back to; the first back press should
        // call goBack once and keep the activity open.
        shadowOf(web).pushEntryToHistory("https://shop.youzan.example/goods/7");
        shadowOf(web).pushEntryToHistory("https://shop.youzan.example/goods/8");
        shadowOf(web).pushEntryToHistory("https://shop.youzan.example/goods/9");
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With a shop URL pending in jumpYouZanUrl, back finishes the shop and resets the field to
        // an empty string.
        DongHeApplication.getInstance().jumpYouZanUrl = "https://shop.youzan.example/goods/8";
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals("", DongHeApplication.getInstance().jumpYouZanUrl);
    }

    @Test
    public void serviceLinkOpensWeChatCustomerService() throws Exception {
        FakeWeChat weChat = installWeChat();
        WebView web = main().mWebView;
        // ToService hands the kfid link to WeChat, as recorded by FakeWeChat.
        bridge(web).ToService("{\"data\":{\"url\":\"https://work.weixin.qq.com/kfid/kf1\"}}");
        assertTrue(weChat.requests.toString(), weChat.requests.toString().contains("https://work.weixin.qq.com/kfid/kf1"));
        // The same kind of link loaded in the main WebView is intercepted
        // (shouldOverrideUrlLoading returns true) and forwarded to WeChat as well.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://work.weixin.qq.com/kfid/kf2"));
        assertTrue(weChat.requests.toString(), weChat.requests.toString().contains("https://work.weixin.qq.com/kfid/kf2"));
    }

    @Test
    public void newServiceOpensCloudChatAndClearsUnread() {
        MainActivity activity = main();
        // accountId, chatId and params.visitorId end up in the chat page's URL, and params.title
        // becomes the screen's title.
        bridge(activity.mWebView).toNewService("{\"data\":{\"accountId\":\"acc1\",\"chatId\":\"chat9\","
                + "\"params\":{\"nickName\":\"小王\",\"phone\":\"13800138000\",\"visitorId\":\"v1\",\"title\":\"在线客服\"}}}");
        YunKeFuActivity chat = launch(YunKeFuActivity.class, nextStarted(activity));
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.kefu_title)).getText().toString());
        String page = loadedUrl(chat.findViewById(R.id.webView));
        assertTrue(page, page.contains("accountId=acc1") && page.contains("chatId=chat9") && page.contains("visitorId=v1"));
        // Opening the chat is expected to POST clearMsgNum to the server, which resets the unread
        // count.
        waitFor("clearMsgNum", () -> server.requests.contains("POST /api/message-center/heli-message-info/clearMsgNum"));
        click(chat.findViewById(R.id.close_iv));
        assertTrue(chat.isFinishing());
    }

    @Test
    public void agreementOpensCommonWebPageWithTitle() {
        MainActivity activity = main();
        DongHeJSInterface js = bridge(activity.mWebView);
        // An empty url is ignored: no activity starts.
        js.ToAgreement("{\"data\":{\"url\":\"\",\"title\":\"空\"}}");
        assertNull(shadowOf(activity).peekNextStartedActivity());
        js.ToAgreement("{\"data\":{\"url\":\"https://tweb.vendor.example/#/pages/protocol/privacyProtocol\",\"title\":\"隐私政策\"}}");
        CommonWebViewActivity page = launch(CommonWebViewActivity.class, nextStarted(activity));
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("https://tweb.vendor.example/#/pages/protocol/privacyProtocol", loadedUrl(find(page.getWindow().getDecorView(), WebView.class, null)));
    }

    @Test
    public void taobaoTikTokNotificationsAndMicrophone() {
        MainActivity activity = main();
        DongHeJSInterface js = bridge(activity.mWebView);
        // Without the app's package, a dialog appears first; its right button opens the https url
        // rather than the newurl scheme.
        js.ToTaobao("{\"data\":{\"newurl\":\"taobao://item.taobao.com/item.htm?id=1\",\"url\":\"https://item.taobao.com/item.htm?id=1\"}}");
        click(latestDialog(), R.id.right_tv);
        assertEquals("https://item.taobao.com/item.htm?id=1", nextStarted(activity).getDataString());
        // Once com.taobao.taobao is installed, the newurl scheme is opened directly with no
        // dialog.
        installApp("com.taobao.taobao");
        js.ToTaobao("{\"data\":{\"newurl\":\"taobao://item.taobao.com/item.htm?id=1\",\"url\":\"https://item.taobao.com/item.htm?id=1\"}}");
        assertEquals("taobao://item.taobao.com/item.htm?id=1", nextStarted(activity).getDataString());
        // Same pattern: wapUrl is opened while the app is missing, and appUrl, pinned to
        // com.ss.android.ugc.aweme.lite, once it is installed.
        js.ToTikTok("{\"data\":{\"appUrl\":\"snssdk1128://live?room_id=5\",\"wapUrl\":\"https://live.douyin.example/5\"}}");
        assertEquals("https://live.douyin.example/5", nextStarted(activity).getDataString());
        installApp("com.ss.android.ugc.aweme.lite");
        js.ToTikTok("{\"data\":{\"appUrl\":\"snssdk1128://live?room_id=5\",\"wapUrl\":\"https://live.douyin.example/5\"}}");
        Intent room = nextStarted(activity);
        assertEquals("snssdk1128://live?room_id=5", room.getDataString());
        assertEquals("com.ss.android.ugc.aweme.lite", room.getPackage());
        // pushMessage opens the app's notification settings screen.
        js.pushMessage("{}");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(activity).getAction());
        // The first microphone request shows an explanation dialog whose left button asks for
        // RECORD_AUDIO; after the grant, a second call only shows a toast.
        js.getRecordAudioPermission("{}");
        click(latestDialog(), R.id.left_tv);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        js.getRecordAudioPermission("{}");
        assertEquals("已经获取麦克风权限", toastText());
    }

    @Test
    public void scanTakesPictureCompressesUploadsAndLoadsResult() throws Exception {
        MainActivity activity = main();
        DongHeJSInterface js = bridge(activity.mWebView);
        js.ToScan("{\"data\":{\"url\":\"/pages/scan/result\"}}");
        js.ToScan("{\"data\":{\"url\":\"/pages/scan/result\"}}");
        // Two ToScan calls in a row still leave exactly one explanation dialog on screen.
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.permission_camera_storage_scan), dialogText(latestDialog(), R.id.content_tv));
        click(latestDialog(), R.id.left_tv);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The test delivers the permission result itself, with three grants (0 is
        // PackageManager.PERMISSION_GRANTED).
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        // 2005 is the request code the activity later matches in onActivityResult, which the
        // missing-file case at the end calls directly.
        assertEquals(2005, camera.requestCode);
        // A real 64x40 JPEG in the cache directory gives the compression and upload steps an image
        // they can decode.
        java.io.File photo = new java.io.File(app.getCacheDir(), "idcard.jpg");
        try (OutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(64, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("imagePath", photo.getAbsolutePath()).putExtra("url", "/pages/scan/result"));
        // After the upload replies, the page URL carries the uploaded image's server address and a
        // recognizeToken.
        waitFor("the result page", () -> loadedUrl(activity.mWebView).contains("recognizeToken="));
        assertTrue(loadedUrl(activity.mWebView).startsWith("https://web.example/#/pages/scan/result?image=" + server.baseUrl() + "files/uploads/"));
        assertTrue(server.requests.contains("POST /api/search/app/recognoze/upload"));
        // A path to a file that does not exist is expected to end in the missing-file toast rather
        // than in an upload.
        activity.onActivityResult(2005, Activity.RESULT_OK, new Intent().putExtra("imagePath", new java.io.File(app.getCacheDir(), "gone.jpg").getPath()));
        waitFor("the missing file toast", () -> "文件不存在".equals(toastText()));
    }
}
