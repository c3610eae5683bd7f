/* Stand-in for the cloud customer-service SDK's callback (see com.sdk.xmwebviewsdk.utils.CommonUtils). */
package com.sdk.xmwebviewsdk.interf;

public interface HttpResponseCallBack<T> {
    void onSuccess(T t);

    void onFailUre(String errorMsg);
}
