/*
 * Routes GET and POST requests from callers to one shared processor chosen at startup. init wraps
 * the given implementation in a java.lang.reflect.Proxy driven by DynamicProxy and keeps it in a
 * static field. getInstance lazily creates a facade whose methods forward to that proxy. init must
 * run before any request, because until then every request method does nothing and no callback
 * fires.
 */
package com.zendedor.tweb.http;

import android.text.TextUtils;

import com.zendedor.tweb.http.asyn.IdoInBackground;
import com.zendedor.tweb.http.host.URLConfig;

import java.lang.reflect.Proxy;

public class HttpUtils {

    private static HttpUtils httpUtils;
    /**
     * Static and set only by init, so every HttpUtils instance forwards to the same processor and
     * a later init replaces it for all callers.
     */
    private static IHttpProcessor httpProcessor;

    public static HttpUtils getInstance() {

        if (httpUtils == null) {
            httpUtils = new HttpUtils();
        }

        return httpUtils;

    }

    public static void init(Object realHttpProcess) {

        httpProcessor = (IHttpProcessor) Proxy.newProxyInstance(IHttpProcessor.class.getClassLoader(), new Class[]{IHttpProcessor.class}, new DynamicProxy(realHttpProcess));

    }

    public void get(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz) {

        if (httpProcessor != null) {

            httpProcessor.get(idoInBackground, iHttpCallBack, clazz);

        }

    }

    public void get(String url, String requestData, IHttpCallBack httpCallBack, Class clazz) {

        if (httpProcessor != null) {

            httpProcessor.get(url, requestData, httpCallBack, clazz);

        }

    }


    public void post(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz) {

        if (httpProcessor != null) {

            httpProcessor.post(idoInBackground, iHttpCallBack, clazz);

        }

    }

    public void post(String url, String requestData, IHttpCallBack httpCallBack, Class clazz) {

        if (httpProcessor != null) {

            // Only the URL-based post substitutes the default service URL. A null or empty url
            // becomes URLConfig.HTTP_SERVICE_URL, while the URL-based get passes its url through
            // unchanged.
            httpProcessor.post(TextUtils.isEmpty(url) ? URLConfig.HTTP_SERVICE_URL : url, requestData, httpCallBack, clazz);

        }

    }

}
