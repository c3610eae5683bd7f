/*
 * Downloads an image over HttpURLConnection and shares cookies with the process-wide
 * CookieManager. loadBitmap attaches the cookies stored for the image URI through getCookie. On
 * HTTP 200 it decodes the body and passes the response headers to putCookie, which files any
 * Set-Cookie values under the service URI from URLConfig. Any failure is printed and gives a null
 * bitmap.
 */
package com.zendedor.tweb.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.zendedor.tweb.http.host.URLConfig;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadImageUtils {
    //加载网络图片
    public Bitmap loadBitmap(String uri) {
        // Stays null for a non-200 response, a body that cannot be decoded, or any exception. On
        // the main thread Android throws NetworkOnMainThreadException, which is caught here and
        // also gives null.
        Bitmap bitmap = null;

        try {
            URL imgUrl = new URL(uri);
            HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
            urlConn.setRequestProperty("Content-type", "application/x-javascript->json");
            urlConn.setRequestProperty("Cookie", getCookie(uri));
            // Connecting and reading each time out after 20 seconds.
            urlConn.setConnectTimeout(20000);
            urlConn.setReadTimeout(20000);
            if (urlConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = urlConn.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                // Cookies are saved only after a 200 response, once the body has been decoded.
                Map<String, List<String>> map = urlConn.getHeaderFields();
                putCookie(uri, map);//获取Cookie，并保存
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Needs CookieHandler.getDefault() to be a CookieManager; a null default or another handler
     * type throws, and loadBitmap catches that. Set-Cookie values are stored under
     * URLConfig.HTTP_SERVICE_URL rather than the image's URI, and an absent header stores an empty
     * list.
     */
    public void putCookie(String uri, Map<String, List<String>> map) throws Exception {
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        URI myURI = new URI(URLConfig.HTTP_SERVICE_URL);
        Map<String, List<String>> headers = new HashMap<>();
        List<String> cookies = new ArrayList<>();
        if (map.get("Set-Cookie") != null) {
            cookies.addAll(map.get("Set-Cookie"));
        }
        headers.put("Set-Cookie", cookies);
        cookieManager.put(myURI, headers);
    }

    //获取 cookie
    private String getCookie(String uri) throws URISyntaxException {
        // Has the same CookieManager requirement as putCookie. A uri that cannot be parsed throws
        // URISyntaxException, which reaches loadBitmap's catch.
        CookieManager cookieManager = (CookieManager) CookieHandler.getDefault();
        // Only the cookies stored for the image's own URI are sent. The list prints as
        // "[a=1, b=2]", and stripping the brackets and joining with "; " gives "a=1; b=2". An
        // empty list gives "[]", which is left unchanged.
        String cookie = cookieManager.getCookieStore().get(new URI(uri)).toString();
        if (!TextUtils.isEmpty(cookie) && cookie.length() > 2) {
            cookie = cookie.substring(1, cookie.length() - 1).replace(", ", "; ");
        }

        return cookie;
    }
}
