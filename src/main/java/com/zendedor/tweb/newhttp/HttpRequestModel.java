/*
 * Issues each ApiService call through the shared Api instance, applies an RxSchedulers transformer
 * and subscribes the caller's observer. Calls that return BaseBean go to an RxObserver, which
 * checks the code and unwraps the data. getMobileNumber's response is not wrapped, so it takes an
 * OtherRxObserver and uses io_mains instead of io_main.
 */
package com.zendedor.tweb.newhttp;

import com.zendedor.tweb.bean.MobileBean;
import com.zendedor.tweb.bean.OneClickLoginBean;
import com.zendedor.tweb.bean.UploadImageBean;
import com.google.gson.JsonElement;

import okhttp3.RequestBody;

public class HttpRequestModel {
    /**
     * volatile for the double-checked locking in getInstance; the private constructor means only
     * getInstance creates it.
     */
    private static volatile HttpRequestModel mModel;

    public static HttpRequestModel getInstance() {
        if (mModel == null) {
            synchronized (HttpRequestModel.class) {
                if (mModel == null) {
                    mModel = new HttpRequestModel();
                }
            }
        }
        return mModel;
    }

    private HttpRequestModel() {
    }

    public void uploadImage(RequestBody body, RxObserver<UploadImageBean> observer) {
        Api.getInstance().mService.uploadFile(body).compose(RxSchedulers.io_main()).subscribe(observer);
    }

    public void bindAlias(RequestBody body, RxObserver<JsonElement> observer) {
        Api.getInstance().mService.bindAlias(body).compose(RxSchedulers.io_main()).subscribe(observer);
    }

    public void oneClickLogin(RequestBody body, RxObserver<OneClickLoginBean> observer) {
        Api.getInstance().mService.oneClickLogin(body).compose(RxSchedulers.io_main()).subscribe(observer);
    }

    public void getMobileNumber(RequestBody body, OtherRxObserver<MobileBean> observer) {
        Api.getInstance().mService.getMobileNumber(body).compose(RxSchedulers.io_mains()).subscribe(observer);
    }
}
