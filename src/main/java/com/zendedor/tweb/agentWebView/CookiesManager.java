/*
 * Moves cookies between the JVM-wide java.net CookieManager and the WebView cookie store. Cookies
 * are written into and read from the default handler. webCookieSync clears the WebView's session
 * cookies and then copies the stored cookies onto a URL's host. putCookie, getCookie and
 * webCookieSync all cast the default handler to java.net.CookieManager, so one must be installed.
 */
package com.zendedor.tweb.agentWebView;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CookiesManager {

    private static CookiesManager manager;

    /**
     * Lazily creates one shared instance on the first call.
     */
    public static CookiesManager getInstance() {
        if (manager == null) {
            manager = new CookiesManager();
        }
        return manager;
    }

    /**
     * 往该地址所在域名写入cookie
     */
    public void putCookie(String url, String cookie) {
        try {
            // The cookie is passed to put() as if it were a Set-Cookie response header for the
            // URL, so the manager parses it and scopes it to that URI. Any exception, such as a
            // malformed URL, is swallowed and the cookie is not stored.
            CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();

            URI uri = new URI(url);
            Map<String, List<String>> map = new HashMap<>();
            List<String> list = new ArrayList<>();
            list.add(cookie);
            map.put("Set-Cookie", list);
            cookieManager.put(uri, map);

        } catch (Exception e) {
        }

    }


    public String getCookie() {
        CookieManager cookieManager = (CookieManager) CookieManager.getDefault();
        List<HttpCookie> list = cookieManager.getCookieStore().getCookies();
        StringBuilder builder = new StringBuilder();
        // Example: cookies a=1 and b=2 become "a=1;b=2;", then the trailing separator is dropped
        // to give "a=1;b=2". With no cookies the result is empty.
        for (HttpCookie ck : list) {
            builder.append(ck);
            builder.append(";");
        }
        String s = builder.toString();
        if ((!TextUtils.isEmpty(s)) && (builder.length() > 0)) {
            builder = new StringBuilder(builder.substring(0, builder.length() - 1));
        }
        return builder.toString();
    }


    public void webCookieSync(Activity activity, String url) {
        CookieSyncManager.createInstance(activity);
        android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();

        // API 22 and above use the callback form, and API 21 and below use the older call.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
        } else {
            cookieManager.removeSessionCookie();
        }

        CookieManager httpCookieManager = (CookieManager) CookieManager.getDefault();
        List<HttpCookie> list = httpCookieManager.getCookieStore().getCookies();
        // Every stored cookie is set on the URL's host in its HttpCookie toString form.
        for (HttpCookie cookie : list) {
            cookieManager.setCookie(getDomain(url), cookie.toString());
        }
    }

    private String getDomain(String url) {
        String result = url.replace("http://", "").replace("https://", "");
        if (result.contains("/")) {
            int end = result.indexOf('/');
            result = result.substring(0, end);
        }
        return result;
    }
}
