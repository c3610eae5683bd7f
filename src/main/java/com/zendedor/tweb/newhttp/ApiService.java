/*
 * Declares the Retrofit POST endpoints as RxJava Observables, each taking a prebuilt request body.
 * Three paths come from UrlParam and return the BaseBean wrapper. The mobile-number call returns
 * its bean unwrapped and carries a "baseurl:user" header.
 */
package com.zendedor.tweb.newhttp;

import com.zendedor.tweb.bean.BaseBean;
import com.zendedor.tweb.bean.MobileBean;
import com.zendedor.tweb.bean.OneClickLoginBean;
import com.zendedor.tweb.bean.UploadImageBean;
import com.google.gson.JsonElement;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiService {
    @POST(UrlParam.uploadImage.URL)
    Observable<BaseBean<UploadImageBean>> uploadFile(@Body RequestBody requestBody);

    @POST(UrlParam.bindAlias.URL)
    Observable<BaseBean<JsonElement>> bindAlias(@Body RequestBody requestBody);

    @POST(UrlParam.OneClickLogin.URL)
    Observable<BaseBean<OneClickLoginBean>> oneClickLogin(@Body RequestBody requestBody);

    @Headers("baseurl:user")
    @POST("rapidauth/validate")
    Observable<MobileBean> getMobileNumber(@Body RequestBody requestBody);

}
