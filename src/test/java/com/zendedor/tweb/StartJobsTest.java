/*
 * Covers start-up and the main screen. That includes SplashActivity's privacy dialogs, the
 * open-screen ad fetched from the Harness server and passed to MainActivity as a Parcelable extra,
 * and deep links. It also covers how the home WebView's URL is built, update popups and the
 * download service, the notification prompt, back handling, and the return from payment. Tests
 * seed state through SpHelperUtil, UserInfoManager, PayInfo and the shared server.data JSON, then
 * launch activities and read loaded URLs, dialogs, popups and started intents. Tests that edit
 * server.data put the default values back in finally blocks.
 */
package com.zendedor.tweb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.zendedor.tweb.activity.NewLoginActivity;
import com.zendedor.tweb.activity.SplashActivity;
import com.zendedor.tweb.info.PayInfo;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.service.DongHeDownloadApkService;
import com.zendedor.tweb.bean.OpenScreenBean;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.AppInfo;
import com.zendedor.tweb.utils.sp.SpHelperUtil;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchAgreeFetchesAdAndOpensMain() {
        // No privacy_agreement flag is stored yet, so the agreement dialog is the latest dialog
        // right after launch.
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        Dialog agreement = latestDialog();
        assertEquals(app.getString(R.string.str_privacy_agreement), dialogText(agreement, R.id.title_tv));
        // The dialog's window must accept focus: the FLAG_NOT_FOCUSABLE bit has to be clear.
        assertEquals(0, agreement.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        click(agreement, R.id.right_tv);
        // Agreeing stores privacy_agreement=true.
        assertTrue(SpHelperUtil.getInstance(app).get("privacy_agreement", false));
        // After agreeing, no log under the UMConfigure tag may contain the init-failure text.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").stream().noneMatch(log -> log.msg.contains("初始化失败")));
        waitFor("MainActivity to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // The splash fetches the open-screen ad from the server and then starts MainActivity with
        // it as the "ad" extra.
        assertTrue(server.requests.contains("POST /api/product/front/ad/getOpenScreen"));
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        OpenScreenBean ad = main.getParcelableExtra("ad");
        assertNotNull(ad);
        assertEquals(server.baseUrl() + "files/open-screen.png", ad.pictureUrl);
        // The ad's picture comes from the server's files path, and its jump URL lies under
        // WEB_URL's hash routes.
        assertTrue(ad.jumpUrl.startsWith(URLConfig.WEB_URL + "#/"));
        assertTrue(splash.isFinishing());

        MainActivity activity = launch(MainActivity.class, main);
        waitFor("home page", () -> loadedUrl(activity.mWebView) != null);
        // With no token set, the home URL is WEB_URL + "#/?f=app&v=" + the version name.
        assertEquals(URLConfig.WEB_URL + "#/?f=app&v=" + AppInfo.getInstance().getVersionName(), loadedUrl(activity.mWebView));
    }

    @Test
    public void disagreeShowsReminderWhoseSecondButtonShowsAgreementAgain() {
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        // The left button declines; the reminder it shows has a right button that brings the
        // agreement back.
        click(latestDialog(), R.id.left_tv);
        Dialog reminder = latestDialog();
        assertEquals(app.getString(R.string.str_privacy_agreement_content_tips), dialogText(reminder, R.id.title_tv));
        click(reminder, R.id.right_tv);
        assertEquals(app.getString(R.string.str_privacy_agreement), dialogText(latestDialog(), R.id.title_tv));
        // Declining must not leave getOpenScreen as the most recent request the server recorded.
        assertTrue(server.requests.isEmpty() || !server.requests.get(server.requests.size() - 1).contains("getOpenScreen"));
    }

    @Test
    public void laterLaunchWithShareLinkOpensSharedPage() {
        SpHelperUtil.getInstance(app).put("privacy_agreement", true);
        Intent link = new Intent(app, SplashActivity.class)
                .setData(Uri.parse("https://link.example/open?androidShareUrl=/pages/goods/detail?id=7&shareType=1"));
        SplashActivity splash = launch(SplashActivity.class, link);
        waitFor("MainActivity to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent main = nextStarted(splash);
        assertEquals("https://app.example/#/pages/goods/detail?id=7", main.getStringExtra("url"));
        MainActivity activity = launch(MainActivity.class, main);
        waitFor("shared page", () -> loadedUrl(activity.mWebView) != null);
        // The shared URL already has a query, so MainActivity appends &f=app.
        assertTrue(loadedUrl(activity.mWebView).startsWith("https://app.example/#/pages/goods/detail?id=7&f=app"));
        MainActivity list = launchMain(new Intent(app, MainActivity.class).putExtra("url", "https://app.example/#/pages/goods/list"));
        // A URL without a query gets ?f=app&v= instead.
        assertTrue(loadedUrl(list.mWebView).startsWith("https://app.example/#/pages/goods/list?f=app&v="));
    }

    /**
     * Launches MainActivity and waits until its WebView has loaded a first URL.
     */
    private MainActivity launchMain(Intent intent) {
        MainActivity activity = launch(MainActivity.class, intent);
        waitFor("the first page", () -> loadedUrl(activity.mWebView) != null);
        return activity;
    }

    /**
     * Fires onPageFinished on the installed WebViewClient for the current URL, then idles so work
     * posted from it runs.
     */
    private static void pageFinished(WebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, loadedUrl(webView));
        idle();
    }

    @Test
    public void mainPageCarriesTokenAndReloadsNewIntentUrl() {
        // A stored token is added to the home URL as &t=.
        UserInfoManager.getInstance().setToken("tok123");
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        assertTrue(loadedUrl(activity.mWebView).endsWith("&t=tok123"));
        Intent next = new Intent(app, MainActivity.class).putExtra("type", 3).putExtra("url", URLConfig.WEB_URL + "#/pages/order/list?f=app");
        // The new URL already has ?f=app, so t and then v are appended with &.
        activity.onNewIntent(next);
        assertEquals(URLConfig.WEB_URL + "#/pages/order/list?f=app&t=tok123&v=" + AppInfo.getInstance().getVersionName(), loadedUrl(activity.mWebView));
        pageFinished(activity.mWebView);
        // Once the new page finishes, the WebView's history is cleared.
        assertTrue(shadowOf(activity.mWebView).wasClearHistoryCalled());
    }

    @Test
    public void pictureAdCountsDownSkipsAndOpensItsJumpUrl() {
        // A picture ad with a 3-second countdown, sized 1080x1920.
        OpenScreenBean ad = new OpenScreenBean();
        ad.pictureUrl = server.baseUrl() + "files/open-screen.png";
        ad.jumpUrl = URLConfig.WEB_URL + "#/pages/activity/newYear?f=app";
        ad.countDown = 3;
        ad.width = 1080;
        ad.height = 1920;
        MainActivity activity = launchMain(new Intent(app, MainActivity.class).putExtra("ad", ad));
        View timer = activity.findViewById(R.id.tv_timer);
        View picture = activity.findViewById(R.id.imv_splash);
        // The timer view becomes visible when the countdown starts.
        waitFor("the countdown", () -> timer.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, picture.getVisibility());
        // Clicking the picture hides it at once; after the home page finishes, the ad's jumpUrl is
        // loaded in the WebView.
        click(picture);
        assertEquals(View.GONE, picture.getVisibility());
        pageFinished(activity.mWebView);
        waitFor("the ad page", () -> ad.jumpUrl.equals(loadedUrl(activity.mWebView)));
    }

    @Test
    public void videoAdIsDownloadedForNextLaunchAndSkippedNow() {
        // server.data is shared by every test; switching openScreen to a video here is undone in
        // finally.
        JsonObject data = server.data.getAsJsonObject("openScreen");
        data.addProperty("type", "video");
        data.addProperty("file", "open-screen.mp4");
        try {
            OpenScreenBean ad = new OpenScreenBean();
            ad.type = "video";
            ad.videoUrl = server.baseUrl() + "files/open-screen.mp4";
            ad.countDown = 3;
            ad.width = 1080;
            ad.height = 1920;
            MainActivity activity = launchMain(new Intent(app, MainActivity.class).putExtra("ad", ad));
            // On the first launch the video is not cached yet, so the video view stays hidden.
            assertEquals(View.GONE, activity.findViewById(R.id.video_view).getVisibility());
            // The download is complete once the "ad" SharedPreferences file holds a videoName,
            // with the file under cache/video.
            waitFor("the video in the cache", () -> !app.getSharedPreferences("ad", Context.MODE_PRIVATE).getString("videoName", "").isEmpty());
            assertTrue(new java.io.File(app.getCacheDir(), "video/open-screen.mp4").exists());
            // A second launch with the same video URL shows the cached video.
            MainActivity next = launchMain(new Intent(app, MainActivity.class).putExtra("ad", ad));
            View video = next.findViewById(R.id.video_view);
            assertEquals(View.VISIBLE, video.getVisibility());
            android.view.ViewGroup screen = (android.view.ViewGroup) video.getParent();
            // The video view has a higher child index than the picture, so it draws above it.
            assertTrue(screen.indexOfChild(video) > screen.indexOfChild(next.findViewById(R.id.imv_splash)));
            // A different file name does not match the cached video, so the view stays hidden
            // again.
            data.addProperty("file", "new-year.mp4");
            ad.videoUrl = server.baseUrl() + "files/new-year.mp4";
            MainActivity newAd = launchMain(new Intent(app, MainActivity.class).putExtra("ad", ad));
            assertEquals(View.GONE, newAd.findViewById(R.id.video_view).getVisibility());
        } finally {
            data.addProperty("type", "picture");
            data.addProperty("file", "open-screen.png");
        }
    }

    @Test
    public void newerReleaseShowsUpdateWhoseDownloadStartsTheInstaller() throws Exception {
        // Storage permissions are granted up front; the default release list offers 1.0.1, and its
        // update popup shows V1.0.1.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        waitFor("the update popup", () -> updateVersion(activity) != null);
        assertEquals("V1.0.1", updateVersion(activity).getText().toString());
        android.widget.PopupWindow update = shadowOf(app).getLatestPopupWindow();
        // Tapping update closes the popup and starts DongHeDownloadApkService.
        click(updateView(activity, R.id.tv_update));
        assertFalse(update.isShowing());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DongHeDownloadApkService.class.getName(), service.getComponent().getClassName());
        // The service must be declared with the dataSync foreground type, and the manifest must
        // request the matching permission.
        assertEquals(android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC,
                app.getPackageManager().getServiceInfo(service.getComponent(), 0).getForegroundServiceType());
        assertTrue(java.util.Arrays.asList(app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS)
                .requestedPermissions).contains(Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC));
        // Robolectric only records started services, so the test builds the service and runs
        // startCommand with the captured intent.
        Robolectric.buildService(DongHeDownloadApkService.class, service).create().startCommand(0, 1);
        // When the download completes, an ACTION_VIEW intent with the APK MIME type opens the
        // installer and MainActivity finishes.
        waitFor("the installer", () -> shadowOf(activity).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(activity).peekNextStartedActivity().getAction()));
        Intent install = nextStarted(activity);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the version text view of the update popup, or null when it is not on screen.
     */
    private static android.widget.TextView updateVersion(MainActivity activity) {
        View v = updateView(activity, R.id.tv_version);
        return v instanceof android.widget.TextView ? (android.widget.TextView) v : null;
    }

    /**
     * Looks only in the latest popup, and only while it is showing, so a dismissed popup reads as
     * null.
     */
    private static View updateView(MainActivity activity, int id) {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(id);
    }

    @Test
    public void notificationsOffPromptOpensSettingsAndPageHearsState() {
        // With notifications disabled, the first dialog shown after launch is the notification
        // prompt.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        Dialog prompt = ShadowDialog.getShownDialogs().get(0);
        assertEquals(app.getString(R.string.str_notification_judge_tips), dialogText(prompt, R.id.content_tv));
        click(prompt, R.id.right_tv);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextStarted(activity).getAction());
        // After the page finishes, the state is passed to the page by loading
        // javascript:window.messageAndroid('false').
        pageFinished(activity.mWebView);
        assertEquals("javascript:window.messageAndroid('false')", loadedUrl(activity.mWebView));
    }

    @Test
    public void backGoesThroughHistoryThenExitsOnSecondPress() {
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        // While the WebView can go back, back only calls goBack.
        shadowOf(activity.mWebView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity.mWebView).getGoBackInvocations());
        shadowOf(activity.mWebView).setCanGoBack(false);
        // Without history, the first press shows the exit toast and keeps the activity; a second
        // press right after finishes it.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.str_exit_tips), toastText());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithPendingShopJumpOpensLogin() {
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        // A pending shop URL turns back into a jump to NewLoginActivity.
        DongHeApplication.getInstance().jumpYouZanUrl = "https://shop.youzan.example/goods/1";
        activity.onBackPressed();
        assertEquals(NewLoginActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void returningAfterPaymentOpensPaySuccessOnce() {
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        PayInfo.getInstance().setOrderId("1001");
        PayInfo.getInstance().setOrderSn("SN202612160001");
        PayInfo.getInstance().setType("wx");
        // Pausing and resuming with a wx order recorded loads paySuccess built from orderId,
        // orderSn and type.
        activity.onPause();
        activity.onResume();
        assertEquals(URLConfig.WEB_URL + "#/pages/money/paySuccess?f=app&design=android&orderId=1001&orderSn=SN202612160001&type=wx",
                loadedUrl(activity.mWebView));
        // The order id is cleared afterwards.
        assertNull(PayInfo.getInstance().getOrderId());
    }

    @Test
    public void longPressOnImageSavesIt() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launchMain(new Intent(app, MainActivity.class));
        // A 4x4 PNG as a base64 data URL serves as the long-pressed image.
        android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String data = "data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP);
        shadowOf(activity.mWebView).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, data));
        // The long press is consumed and shows a menu; item 0 saves the image and toasts its
        // location.
        assertTrue(shadowOf(activity.mWebView).getOnLongClickListener().onLongClick(activity.mWebView));
        android.app.AlertDialog menu = (android.app.AlertDialog) latestDialog();
        shadowOf(menu).clickOnItem(0);
        waitFor("the saved toast", () -> toastText() != null && toastText().startsWith("保存成功至"));
    }

    @Test
    public void releaseEqualToInstalledVersionShowsNoUpdate() {
        // The first release's versionNumber is set to the installed version, then restored to
        // 1.0.1 in finally.
        JsonObject android = server.data.getAsJsonArray("releases").get(0).getAsJsonObject();
        android.addProperty("versionNumber", AppInfo.getInstance().getVersionName());
        try {
            // Only requests made after this point count, because server.requests also holds
            // earlier ones.
            int before = server.requests.size();
            MainActivity activity = launchMain(new Intent(app, MainActivity.class));
            waitFor("the release list", () -> server.requests.subList(before, server.requests.size()).contains("GET /api/AppSystem/phoneSystem"));
            // After the release list is requested, 500 ms of wall time passes before the check
            // that no update popup is showing.
            long settled = System.currentTimeMillis() + 500;
            waitFor("the reply", () -> System.currentTimeMillis() > settled);
            assertNull(updateVersion(activity));
        } finally {
            android.addProperty("versionNumber", "1.0.1");
        }
    }
}
