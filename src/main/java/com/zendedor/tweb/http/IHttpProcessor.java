/*
 * HTTP backend contract: each verb takes either a URL plus body, or an IdoInBackground that
 * performs the call itself, and reports through IHttpCallBack.
 */
package com.zendedor.tweb.http;

import com.zendedor.tweb.http.asyn.IdoInBackground;

public interface IHttpProcessor {

    void get(String url, String requestData, IHttpCallBack httpCallBack, Class clazz);

    void post(String url, String requestData, IHttpCallBack httpCallBack, Class clazz);

    void get(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz);

    void post(IdoInBackground idoInBackground, IHttpCallBack iHttpCallBack, Class clazz);

}
