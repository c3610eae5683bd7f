/*
 * Implements the processor by starting a fresh AsyncTask per request. URL-based calls go to
 * CommonAsyncTask and IdoInBackground calls go to ProxyAsyncTask, each tagged with the GET or POST
 * string. Construction installs a CookieManager that accepts all cookies as the process-wide
 * default. As a result, cookies set by one response through HttpURLConnection are sent with later
 * ones.
 */
package com.zendedor.tweb.http.Processor;

import android.os.AsyncTask;

import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.IHttpProcessor;
import com.zendedor.tweb.http.asyn.CommonAsyncTask;
import com.zendedor.tweb.http.asyn.IdoInBackground;
import com.zendedor.tweb.http.asyn.ProxyAsyncTask;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

public class HttpUrlConnectProcessor implements IHttpProcessor {
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final int REQUEST_HTTP_TIMEOUT = 10 * 1000;// 10秒

    public HttpUrlConnectProcessor() {

        // 开启 Cookie
        CookieManager cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // This replaces any previously installed default CookieHandler for the whole process.
        // Creating a second processor therefore starts over with a new, empty cookie store.
        CookieHandler.setDefault(cookieManager);

    }

    @Override
    public void get(String requestUrl, String requestData, IHttpCallBack httpCallBack, Class clazz) {

        // A new task is built per call because an AsyncTask instance can execute only once.
        // THREAD_POOL_EXECUTOR lets requests run in parallel instead of queueing on AsyncTask's
        // default serial executor.
        new CommonAsyncTask(requestUrl, requestData, GET, httpCallBack, clazz).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void post(String requestUrl, String requestData, IHttpCallBack httpCallBack, Class clazz) {

        new CommonAsyncTask(requestUrl, requestData, POST, httpCallBack, clazz).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    @Override
    public void get(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz) {
        new ProxyAsyncTask(idoInBackground, iHttpCallBack, clazz, GET).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void post(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz) {

        new ProxyAsyncTask(idoInBackground, iHttpCallBack, clazz, POST).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
