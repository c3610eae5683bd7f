/*
 * Gives the login tests a JUnit base class and a set of static helpers for Robolectric. The
 * @Before hook creates one ApiServer when it is first needed and keeps it in a static field. On
 * every test it points both the app's URL config and its Api base URL at that server and resets
 * static fields in app classes by reflection. Tests then start screens with launch or main, move
 * the paused main looper with idle or waitFor, and read the results through the finders for
 * toasts, dialogs, started intents and views. installWeChat adds a package and a content provider
 * that records queries, so WeChat SDK calls can be checked.
 */
package com.zendedor.tweb;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.PayInfo;
import com.zendedor.tweb.newhttp.Api;
import com.zendedor.tweb.utils.onekeylogin.OneKeyLoginUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the job tests: one API server stand-in for the run, the app pointed at it, and
 * the app's singletons emptied so that every test starts as a fresh install.
 */
public abstract class Harness {
    protected static ApiServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new ApiServer(0, Paths.get(ApiServer.DEFAULT_DATA));
        }
        // Both fields are written again before each test, so a test that changes either one cannot
        // affect the next.
        URLConfig.HTTP_SERVICE_URL = server.baseUrl();
        Api.baseUrl = server.baseUrl();
        SpHelperUtil.spHelper = null;
        // Each pair is a class name and a static field name, reached by reflection so private
        // fields can be reset as well; the loop runs in array order.
        for (String[] f : new String[][]{{"com.zendedor.tweb.wechat.WeChatInstance", "instance"},
                {"com.zendedor.tweb.alipay.AliPayInstance", "instance"},
                {"com.zendedor.tweb.info.AppInfo", "appInfo"},
                {"com.zendedor.tweb.utils.ToastUtil", "toast"}, {"com.zendedor.tweb.utils.ToastUtil", "centerToast"},
                {"com.zendedor.tweb.utils.ToastUtil", "oldMsg"},
                {"com.zendedor.tweb.utils.ToastUtil", "centerOldMsg"}, {"com.zendedor.tweb.utils.NoShakeBtnUtil", "lastClickTime"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // A primitive long cannot be set to null (Field.set would throw
            // IllegalArgumentException), so long fields get -10_000L and every other field gets
            // null.
            field.set(null, field.getType() == long.class ? -10_000L : null);
        }
        // FileProvider caches its path roots in the static map sCache; emptying it makes the roots
        // be read again for this test's application instead of an earlier test's.
        Field fileProviderRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileProviderRoots.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
        OneKeyLoginUtil.setProLoginSuccess(false);
        PayInfo.getInstance().clear();
        DongHeApplication.getInstance().jumpYouZanUrl = "";
    }

    /** Runs the main looper (and its clock) until the condition holds; fails after 10 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time because replies come from real threads talking to the
        // server. Each pass runs the paused main looper forward 10 ms and then sleeps 10 ms, so a
        // reply that arrives after 300 ms is seen after about 15 passes.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            // Once 10 s have passed this throws AssertionError, naming what was awaited.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more full idle runs any tasks posted after the condition first held, so callers see
        // the state that follows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void installApp(String packageName) {
        // Only the package name is filled in, which lets lookups by package name succeed;
        // installWeChat builds the fuller record that the WeChat SDK inspects.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** MainActivity as the app opens it, once its first page is loading. */
    protected static MainActivity main() {
        MainActivity activity = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // launch has already run the lifecycle; the wait covers the page load, which finishes
        // later.
        waitFor("the first page", () -> loadedUrl(activity.mWebView) != null);
        return activity;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() runs create, start, postCreate, resume and makes the window visible; idle() then
        // runs work posted during those steps.
        controller.setup();
        idle();
        return controller.get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise the toast's view must contain
        // R.id.toast_tip_tv, as the app's own toast layout does.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_tip_tv)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the dialog's view with that id. */
    protected static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static String loadedUrl(WebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static com.zendedor.tweb.agentWebView.DongHeJSInterface bridge(WebView webView) {
        // Gets the object the app registered under the name "callNative", so tests can call its
        // bridge methods directly on the test thread, as page JavaScript would.
        return (com.zendedor.tweb.agentWebView.DongHeJSInterface) shadowOf(webView).getJavascriptInterface("callNative");
    }

    /** The first view under root that is of the type (and shows the text, when given). */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // Checks root before its children, depth first and in child order, so the first match in
        // that order wins. A text match needs a TextView (subclasses such as CheckBox count) whose
        // text equals text exactly; null means any view of the type.
        if (type.isInstance(root) && (text == null || (root instanceof TextView && text.contentEquals(((TextView) root).getText())))) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when no view under root matches.
        return null;
    }

    protected static void simCard(String operator, String number) {
        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.TELEPHONY_SERVICE);
        // The operator string is an MCC plus MNC code; the tests use "46000" or "46001" with a
        // number, and "310260" with an empty number.
        shadowOf(tm).setSimOperator(operator);
        shadowOf(tm).setLine1Number(number);
    }

    /** WeChat as the device would have it: installed, new enough, its open-SDK provider recording the requests. */
    protected static FakeWeChat installWeChat() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        // Reads the signature the SDK itself expects and uses it in the package record, so the
        // SDK's signature check matches the installed package.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature((String) signature.get(null))};
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new android.os.Bundle();
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28100000);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Creates the provider and registers it under that authority, so the SDK's queries reach
        // FakeWeChat and its requests list.
        return Robolectric.setupContentProvider(FakeWeChat.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The requests the WeChat SDK hands to WeChat's provider, as "path: arguments". */
    public static class FakeWeChat extends android.content.ContentProvider {
        /**
         * One entry per query, in call order; for example, path "/x" with args {"a"} is stored as
         * "/x: [a]".
         */
        public final java.util.List<String> requests = new java.util.ArrayList<>();

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sort) {
            requests.add(uri.getPath() + ": " + java.util.Arrays.toString(args));
            // Returns no cursor, so the SDK gets no result rows back.
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
