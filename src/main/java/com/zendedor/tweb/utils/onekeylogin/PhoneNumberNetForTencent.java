/*
 * Exchanges an operator token for a phone number through a remote validation endpoint.
 * getPhoneNumber makes a random value and a timestamp, signs them with SHA-256, writes the request
 * URL to the static GETMOBILE_URL, and posts the signature, time, carrier and token through
 * HttpRequestModel.getMobileNumber. Results reach the OnPhoneNumberListener, which must be set
 * first because both the success and error-result branches call it without a null check.
 */
package com.zendedor.tweb.utils.onekeylogin;

import android.content.Context;

import com.zendedor.tweb.bean.MobileBean;
import com.zendedor.tweb.newhttp.HttpRequestModel;
import com.zendedor.tweb.newhttp.OtherRxObserver;
import com.zendedor.tweb.utils.ToastUtil;
import com.rich.oauth.util.SHA256Util;

import io.reactivex.disposables.Disposable;

import java.security.SecureRandom;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberNetForTencent {

    /**
     * The field is static and rewritten on each getPhoneNumber call, so all instances see the URL
     * of the most recent request.
     */
    public static String GETMOBILE_URL;

    /**
     * 腾讯 取号接口
     */

    private final String NET_TENCENT_URL_TEST = "https://test.tim.qq.com/v5/rapidauth/validate";
    public final static String NET_TENCENT_URL = "https://yun.tim.qq.com/v5/rapidauth/validate";

    private Context mContext;
    /**
     * 获取手机号码的监听
     */
    private OnPhoneNumberListener mListener;

    public PhoneNumberNetForTencent(Context context) {
        this.mContext = context;
    }

    /**
     * 网络请求   通过token获取手机号码
     *
     * @param token 运营商快速验证返回的token
     */
    public void getPhoneNumber(String token, String carrier) {
        Random random = new SecureRandom();
        // Each part is nextInt(89999) + 10000, which falls in 10000 to 98998, so the result is
        // always ten digits; for example, 12345 and 67890 give "1234567890".
        String randomStr = String.valueOf(random.nextInt(89999) + 10000) + String.valueOf(random.nextInt(89999) + 10000);
        String timeStr = String.valueOf(System.currentTimeMillis() / 1000);
        // The signature covers the same random and time values that go into the URL and the body,
        // so all three must come from this single call.
        String signStr = SHA256Util.getSHA256StrJava("appkey=YOUR_APP_KEY&random=" + randomStr + "&time=" + timeStr);
        //  固定appid 和 appkey
        GETMOBILE_URL = "https://yun.tim.qq.com/v5/rapidauth/validate?sdkappid=YOUR_SDK_APP_ID&random=" + randomStr;
        JSONObject jsonObject = getParams(signStr, timeStr, carrier, token);
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json;charset=UTF-8"), jsonObject.toString());
        HttpRequestModel.getInstance().getMobileNumber(requestBody, new OtherRxObserver<MobileBean>() {
            @Override
            public void onSuccess(MobileBean mobileBean) {
                // A result of 0 passes the mobile to the listener, and any other result passes
                // errmsg. A null bean only shows a toast, and the listener is not called.
                if (mobileBean != null) {
                    if (mobileBean.getResult() == 0) {
                        mListener.onPhoneNumberSuccess(mobileBean.getMobile());
                    } else {
                        mListener.onPhoneNumberFailure(mobileBean.getErrmsg());
                    }
                } else {
                    ToastUtil.showToast(mContext, "获取手机号码失败");
                }
            }

            @Override
            public void onError(String msg) {
                // Transport errors show a toast only; the listener is not called.
                ToastUtil.showToast(mContext, msg);

            }

            @Override
            public void onDisposable(Disposable d) {

            }
        });

    }

    /**
     * If put throws, the exception is printed and the object is returned with only the fields set
     * before the failure.
     */
    private JSONObject getParams(String signStr, String timeStr, String carrier, String token) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sig", signStr);
            jsonObject.put("carrier", carrier);
            jsonObject.put("token", token);
            jsonObject.put("time", timeStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 获取手机号码信息的接口
     */
    public interface OnPhoneNumberListener {

        /**
         * 获取手机号码成功的回调
         *
         * @param phoneNumber 手机号码
         */
        void onPhoneNumberSuccess(String phoneNumber);

        /**
         * 获取手机号码失败的回调
         *
         * @param msg 错误信息
         */
        void onPhoneNumberFailure(String msg);
    }


    /**
     * 设置手机号码的监听接口
     *
     * @param listener OnPhoneNumberListener
     */
    public void setOnPhoneNumberListener(OnPhoneNumberListener listener) {
        mListener = listener;
    }
}
