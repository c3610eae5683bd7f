/*
 * Receives each request outcome, tagged with the result's call type.
 */
package com.zendedor.tweb.http;

public interface IHttpCallBack {

    <T> void onSuccess(String type, T result);

    <T> void onFailed(String type, T errorMsg);

}
