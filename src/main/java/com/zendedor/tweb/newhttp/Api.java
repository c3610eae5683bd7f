/*
 * One lazily built Retrofit client. The constructor sets up OkHttp with timeouts and a
 * URL-rewriting interceptor, then creates the ApiService that callers reach through mService.
 */
package com.zendedor.tweb.newhttp;

import com.zendedor.tweb.utils.onekeylogin.PhoneNumberNetForTencent;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for ApiService. A request with the header "baseurl:user" is sent to
 * PhoneNumberNetForTencent.GETMOBILE_URL instead of the base URL.
 */
public class Api {
    /** Base of every ApiService path; a run may point it elsewhere before the first call. */
    public static String baseUrl = UrlParam.Base.HOST;
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object. The
     * second null check stops two threads from both constructing one.
     */
    private static volatile Api instance;
    public ApiService mService;

    public static Api getInstance() {
        if (instance == null) {
            synchronized (Api.class) {
                if (instance == null) {
                    instance = new Api();
                }
            }
        }
        return instance;
    }

    private Api() {
        // The 15-second connect and read timeouts apply to every ApiService call.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    if ("user".equals(request.header("baseurl"))) {
                        HttpUrl target = HttpUrl.get(PhoneNumberNetForTencent.GETMOBILE_URL);
                        // The whole URL is replaced, so the original request's path and query are
                        // dropped. The marker header is removed before sending.
                        request = request.newBuilder().removeHeader("baseurl").url(target).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        // baseUrl is read only here, so changing it after the first getInstance has no effect on
        // this client.
        mService = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
