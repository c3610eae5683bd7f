/*
 * Runs an Alipay payment for an order, then opens a follow-up page in MainActivity. aliPay shows a
 * loading dialog and gives HttpUtils.post two parts. The background step gets the signed order
 * string, either from the caller or from the server by order number, and passes it to the Alipay
 * SDK. The callback pair builds the page URL and closes the dialog. The background step reports
 * its outcome through the state and result of the HttpCallResult it returns. One shared instance
 * is kept until clear() drops it.
 */
package com.zendedor.tweb.alipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.Processor.HttpCallResult;
import com.zendedor.tweb.http.asyn.IdoInBackground;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.http.net.HttpApi;
import com.zendedor.tweb.utils.GsonUtil;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;

import java.util.Map;

import org.json.JSONObject;

public class AliPayInstance {

    private Context mContext;
    public AliPayInstance(Context context) {
        mContext = context;
    }



    private static AliPayInstance instance;

    /**
     * The shared instance keeps the first context it was given. Later calls with another context
     * return the same object, still holding the old context, until clear() resets it.
     */
    public static AliPayInstance getInstance(Context context) {
        if (instance == null) {
            instance = new AliPayInstance(context);
        }
        return instance;
    }

    public void clear() {
        instance = null;
    }

    /**
     * orderSn names the order to the server and to the page. orderId is only copied into the page
     * URL, and payType 1 adds from=mtOrder. A non-empty response is an already signed order string
     * that skips the server call. A non-empty redirect_url replaces the default page.
     */
    public void aliPay(String orderSn, String orderId, int payType, String response, String redirect_url) {

        LogUtil.e("aliPay " + orderSn + "  " + orderId);

        Dialog dialog = BaseDialogUtils.LoadingDialog(mContext, "");
        dialog.show();
        HttpUtils.getInstance().post(new IdoInBackground() {
            @Override
            public HttpCallResult HttpCallResult(String requestCode) {

                String paymentResponse = response;
                HttpCallResult bean;
                // A null or empty response means the signed order string must be fetched first.
                if (paymentResponse == null || paymentResponse.equals("")) {
                    // A null result means the request gave nothing back, so the step returns state
                    // -1 with the network error text.
                    bean = new HttpApi().aliPay(orderSn);
                    if (bean == null) {
                        bean = new HttpCallResult();
                        bean.setResult("网络异常");
                        bean.setState(-1);
                        return bean;
                    } else {
                        try {
                            // The body is read as JSON {code, msg, data:{response}}. Code 200
                            // yields the signed string, and any other code returns msg with state
                            // -1. A parse failure returns the network error text.
                            JSONObject object = new JSONObject(bean.getResult());
                            int code = object.optInt("code");
                            if (code == 200) {
                                JSONObject dataObject = object.optJSONObject("data");
                                paymentResponse = dataObject.optString("response");
                            } else {
                                bean.setResult(object.optString("msg"));
                                bean.setState(-1);
                                return bean;
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                            bean.setResult("网络异常");
                            bean.setState(-1);
                            return bean;
                        }
                    }
                }
                // A fresh result object, so the state or message from the fetch above does not
                // carry into the payment outcome.
                bean = new HttpCallResult();
                try {
                    // PayTask needs an Activity, so mContext must be one; any other context
                    // throws, and the catch below absorbs it.
                    PayTask aliPay = new PayTask((Activity) mContext);
                    LogUtil.e("response =  " + paymentResponse);
                    // payV2 is a blocking call, so it sits in the background step rather than in
                    // the callbacks. true lets the SDK show its own loading view.
                    Map<String, String> result = aliPay.payV2(paymentResponse, true);

                    LogUtil.e("result " + GsonUtil.getInstance().toJson(result));

                    bean.setResult(result.toString());

                    String resultState = result.get("resultStatus");
                    // 9000 is the Alipay status for a successful payment; it gives state 200 with
                    // the whole result map as JSON. Any other status gives state -1 with the SDK's
                    // memo text.
                    if (!TextUtils.isEmpty(resultState) && resultState.equals("9000")) {
                        bean.setState(200);
                        bean.setResult(GsonUtil.getInstance().toJson(result));
                    } else {
                        String resultMessage = result.get("memo");
                        bean.setState(-1);
                        bean.setResult(resultMessage);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    ToastUtil.showToast(mContext, throwable.getLocalizedMessage());
                }
                return bean;

            }
        }, new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String RequestCode, T bb) {
                // With no redirect_url the default page opens. Example: orderId 12, orderSn A1 and
                // payType 1 give WEB_URL +
                // "#/pages/money/paySuccess?f=app&design=android&orderId=12&orderSn=A1&type=zfb&from=mtOrder".
                if (TextUtils.isEmpty(redirect_url)) {

                    String url = URLConfig.WEB_URL + "#/pages/money/paySuccess?f=app&design=android" +
                            "&orderId=" + orderId + "&orderSn=" + orderSn + "&type=zfb" + (payType == 1 ? "&from=mtOrder" : "");
                    MainActivity.start(mContext, 3, url);
                } else {
                    // A redirect_url of "/pages/x?id=1" becomes WEB_URL + "#/pages/x?id=1&f=app",
                    // so it must already carry a query string for &f=app to read as a parameter.
                    String url = URLConfig.WEB_URL + "#" + redirect_url + "&f=app";
                    MainActivity.start(mContext, 3, url);

                }

                dialog.dismiss();
            }

            // Failure opens the same page as success, with no extra status in the URL. Both
            // callbacks end by dismissing the loading dialog.
            @Override
            public <T> void onFailed(String RequestCode, T bb) {

                LogUtil.e("onFailed = " + bb);

                if (TextUtils.isEmpty(redirect_url)) {

                    String url = URLConfig.WEB_URL + "#/pages/money/paySuccess?f=app&design=android" +
                            "&orderId=" + orderId + "&orderSn=" + orderSn + "&type=zfb" + (payType == 1 ? "&from=mtOrder" : "");
                    MainActivity.start(mContext, 3, url);
                } else {
                    String url = URLConfig.WEB_URL + "#" + redirect_url + "&f=app";
                    MainActivity.start(mContext, 3, url);
                }

                dialog.dismiss();
            }
        }, null);
    }

}
