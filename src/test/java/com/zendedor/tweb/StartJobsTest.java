package com.zendedor.tweb;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.zendedor.tweb.activity.SplashActivity;
import com.zendedor.tweb.bean.OpenScreenBean;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.AppInfo;
import com.zendedor.tweb.utils.sp.SpHelperUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends Harness {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void firstLaunchAgreeFetchesAdAndOpensMain() {
        SplashActivity splash = launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        Dialog agreement = latestDialog();
        assertEquals(app.getString(R.string.str_privacy_agreement), dialogText(agreement, R.id.title_tv));
        click(agreement, R.id.right_tv);
        assertTrue(SpHelperUtil.getInstance(app).get("privacy_agreement", false));
        waitFor("MainActivity to start", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(server.requests.contains("POST /api/product/front/ad/getOpenScreen"));
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        OpenScreenBean ad = main.getParcelableExtra("ad");
        assertNotNull(ad);
        assertEquals(server.baseUrl() + "files/open-screen.png", ad.pictureUrl);
        assertTrue(splash.isFinishing());

        MainActivity activity = launch(MainActivity.class, main);
        waitFor("home page", () -> loadedUrl(activity.mWebView) != null);
        assertEquals(URLConfig.WEB_URL + "#/?f=app&v=" + AppInfo.getInstance().getVersionName(), loadedUrl(activity.mWebView));
    }

    @Test
    public void disagreeShowsReminderWhoseSecondButtonShowsAgreementAgain() {
        launch(SplashActivity.class, new Intent(app, SplashActivity.class));
        click(latestDialog(), R.id.left_tv);
        Dialog reminder = latestDialog();
        assertEquals(app.getString(R.string.str_privacy_agreement_content_tips), dialogText(reminder, R.id.title_tv));
        click(reminder, R.id.right_tv);
        assertEquals(app.getString(R.string.str_privacy_agreement), dialogText(latestDialog(), R.id.title_tv));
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
        assertTrue(loadedUrl(activity.mWebView).startsWith("https://app.example/#/pages/goods/detail?id=7&f=app"));
    }
}
