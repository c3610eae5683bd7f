/*
 * Bridges JavaScript in a WebView to native features: login, push alias binding, WeChat and Alipay
 * payment, sharing, scanning, permission prompts and launching other screens or apps. Each
 * script-callable method takes one JSON string, usually reading fields from its "data" object.
 * Most of them wrap their work in try/catch, so a malformed payload does nothing beyond a printed
 * stack trace. The jumpUrl field carries state between calls: ToLogin stores the page's
 * redirect_url, and toUserinfo later appends the login token to it, opens MainActivity and clears
 * it. The CMBC and MCH payment methods record the order in the PayInfo and WeChatInstance
 * singletons before handing off to the external app.
 */
package com.zendedor.tweb.agentWebView;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.activity.CommonWebViewActivity;
import com.zendedor.tweb.activity.YouZanActivity;
import com.zendedor.tweb.activity.YunKeFuActivity;
import com.zendedor.tweb.alipay.AliPayInstance;
import com.zendedor.tweb.bean.PreOrderBean;
import com.zendedor.tweb.bean.WxPayOrderBean;
import com.zendedor.tweb.bean.share.ShareBean;
import com.zendedor.tweb.bean.share.ShareContentBean;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.PayInfo;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.newhttp.HttpRequestModel;
import com.zendedor.tweb.newhttp.RxObserver;
import com.zendedor.tweb.utils.IntentUtils;
import com.zendedor.tweb.utils.IsInstallApp;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.NoShakeBtnUtil;
import com.zendedor.tweb.utils.NotificationsUtils;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.onekeylogin.OneKeyLoginUtil;
import com.zendedor.tweb.utils.permission.PermissionCode;
import com.zendedor.tweb.utils.permission.XPermissionUtils;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.wechat.WeChatInstance;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.igexin.sdk.PushManager;
import com.rich.oauth.callback.PreLoginCallback;
import com.rmondjone.camera.CameraActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.UMWeb;
import com.youzan.androidsdk.YouzanSDK;

import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现网页和APP之间的交互
 */
public class DongHeJSInterface {


    /**
     * Every share started in toShareAction uses this listener. Start and success are only logged,
     * while failure and cancel show a toast on mActivity, which is read when the callback fires.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param media 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA media) {
            LogUtil.d("onStart");
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台名称
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            LogUtil.d("onResult");
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台名称
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtil.showToast(mActivity,"分享失败");
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台名称
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtil.showToast(mActivity,"分享取消");
        }
    };

    /**
     * Context for every dialog, toast, SDK call and activity launch below. It is package-private
     * and set by both constructors.
     */
    Activity mActivity;
    /**
     * Only the two-argument constructor sets this; the one-argument form leaves it null.
     */
    private WebView webView;
    /**
     * Created lazily on the first ToLogin and reused afterwards.
     */
    private OneKeyLoginUtil mOneKeyLoginUtil;
    /**
     * Redirect target saved by ToLogin and consumed by toUserinfo. That method turns it into a
     * full URL with the token, opens it and then resets it to empty, so the same redirect does not
     * fire twice.
     */
    private String jumpUrl;

    public DongHeJSInterface(Activity activity, WebView webView) {
        mActivity = activity;
        this.webView = webView;
        webView.addJavascriptInterface(this, "callNative");
    }

    /**
     * Builds an instance with no WebView attached, so script cannot reach any of its methods; only
     * native callers can use it.
     */
    public DongHeJSInterface(Activity activity){
        mActivity = activity;
    }

    /**
     * 切换到登陆页面
     */
    @JavascriptInterface
    public void ToLogin(String params) {
        // Resets the one-key login util and stores the page's redirect_url as jumpUrl and in
        // WeChatInstance, so either login path can return there. It then fetches a token at once
        // if a pre-login already succeeded; otherwise it runs pre-login first and falls back to
        // loginother when that fails.
        LogUtil.e("ToLogin " + params);
        // The util is constructed with the previous jumpUrl, which is null on the very first call;
        // setUrl below replaces it before any login step runs.
        if(mOneKeyLoginUtil == null){
            mOneKeyLoginUtil = new OneKeyLoginUtil(jumpUrl);
        }
        mOneKeyLoginUtil.setJsInterface(this);
        // These setup steps run before parsing, so a payload without a data object leaves the util
        // reset but starts no login.
        mOneKeyLoginUtil.setChecked(false);
        try {
            JSONObject jsonObject = new JSONObject(params);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // optString yields an empty string when redirect_url is missing, and that empty value
            // is still stored everywhere.
            String url = dataObject.optString("redirect_url");
            jumpUrl = url;
            mOneKeyLoginUtil.setUrl(url);
            WeChatInstance.getInstance(mActivity).setLoginUrl(url);
            //判断是否预登录成功
            if(OneKeyLoginUtil.isProLoginSuccess()){
                mOneKeyLoginUtil.getToken(mActivity);
            }else {
                mOneKeyLoginUtil.preLogin(mActivity, new PreLoginCallback() {
                    @Override
                    public void onPreLoginSuccess() {
                        //预取号成功后开始获取token
                        mOneKeyLoginUtil.getToken(mActivity);
                    }

                    @Override
                    public void onPreLoginFailure(String s) {
                        mOneKeyLoginUtil.loginother(mActivity);
                    }

                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 唤起微信登录
     */
    @JavascriptInterface
    public void handleWxFn(String params){
        // The params payload is only logged. The redirect URL comes from WeChatInstance, where
        // ToLogin last stored it.
        LogUtil.e("handleWxFn " + params);
        WeChatInstance.getInstance(mActivity).loginWeChat("login",WeChatInstance.getInstance(mActivity).getLoginUrl());
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void ToPayZFB(String json) {
        try {
            // The install check comes first, so when Alipay is absent nothing is parsed or sent
            // and the toast is the only result.
            if (!IsInstallApp.checkAliPayInstalled(mActivity)) {
                ToastUtil.showToast(mActivity, "您未安装支付宝，请安装后重试！");
                return;
            }

            LogUtil.e("ToPayZFB " + json);
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String orderSn = dataObject.optString("orderSn");
            String orderId = dataObject.optString("orderId");
            String response_url = dataObject.optString("response");
            // optInt gives 0 when type is missing. Every field is passed on as read, so absent
            // strings arrive as empty strings.
            int type = dataObject.optInt("type");
            String finish_return_url = "";
            // Only a present key replaces the empty default.
            if (dataObject.has("finish_return_url")) {
                //成功返回链接
                finish_return_url = dataObject.getString("finish_return_url");
            }
            AliPayInstance.getInstance(mActivity).aliPay(orderSn, orderId, type, response_url, finish_return_url);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付
     */
    @JavascriptInterface
    public void ToPayWX(String json) {
        LogUtil.e("ToPay " + json);
        try {
            if(!IsInstallApp.isWeixinAvilible(mActivity)){
                ToastUtil.showToast(mActivity,"您未安装微信，请安装后重试！");
                return;
            }
            // Only orderSn is read. The server is asked for payment parameters using it and the
            // user code from UserInfoManager, and the raw json is forwarded to weChatPay together
            // with the response data.
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String orderSn = dataObject.optString("orderSn");
            //请求微信支付参数
            Dialog dialog = BaseDialogUtils.LoadingDialog(mActivity, "");
            dialog.show();
            HttpUtils.getInstance().post(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().wxPayOrder(orderSn, UserInfoManager.getInstance().getCode()), new IHttpCallBack() {
                @Override
                public <T> void onSuccess(String requestCode, T result) {
                    try {
                        WxPayOrderBean wxPayOrderBean = (WxPayOrderBean) result;
                        // A response without data starts no payment; its msg is shown when
                        // non-empty, and a null bean is ignored.
                        if (wxPayOrderBean != null) {
                            if (wxPayOrderBean.getData() != null) {
                                //微信支付
                                WeChatInstance.getInstance(mActivity).weChatPay(wxPayOrderBean.getData(), json);
                            } else {
                                if(!TextUtils.isEmpty(wxPayOrderBean.getMsg())){
                                    ToastUtil.showToast(mActivity, wxPayOrderBean.getMsg());
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }

                @Override
                public <T> void onFailed(String requestCode, T result) {
                    // The failure result is cast to String, so the HTTP layer has to deliver a
                    // message string here.
                    ToastUtil.showToast(mActivity, (String) result);
                    dialog.dismiss();
                }
            }, WxPayOrderBean.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToPayCMBCPlus(String json) {
        // The mini program target and query come straight from the page's pay_url and userName,
        // with no server request, unlike ToPayCMBC. The loading dialog is shown and dismissed
        // within this same call.
        LogUtil.e("ToPayCMBCPlus " + json);
        try {
            if(!IsInstallApp.isWeixinAvilible(mActivity)) {
                ToastUtil.showToast(mActivity, "您未安装微信，请安装后重试！");
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String orderSn = dataObject.optString("orderSn");
            String orderId = dataObject.optString("orderId");
            int type = dataObject.optInt("type");
            String pay_url = dataObject.optString("pay_url");
            String userName = dataObject.optString("userName");

            Dialog dialog = BaseDialogUtils.LoadingDialog(mActivity, "");
            dialog.show();

            try {
                String jsProgramPath = "pages/app/jsminipg_pay/jsminipg_pay.html?type=app&";
                // The query part of pay_url is appended to a fixed mini program page path. For
                // example, pay_url x?oid=9&amt=1 splits into x and oid=9&amt=1, giving
                // pages/app/jsminipg_pay/jsminipg_pay.html?type=app&oid=9&amt=1.
                String[] params = pay_url.split("\\?");
                // If pay_url has no question mark, index 1 does not exist. The inner catch absorbs
                // that, so no jump happens and PayInfo is not updated, but the dialog is still
                // dismissed. Only the text between the first and second question marks is used.
                jsProgramPath += params[1];
                LogUtil.e("path: " + jsProgramPath);
                // Order ids go to WeChatInstance before the jump, and PayInfo is tagged CMBC with
                // the page's type. This is the same bookkeeping ToPayCMBC does after its server
                // round trip.
                WeChatInstance.getInstance(mActivity).setMiniOrderId(orderId);
                WeChatInstance.getInstance(mActivity).setMiniOrderSn(orderSn);
                WeChatInstance.getInstance(mActivity).jumpMiniProgram(userName, jsProgramPath);

                PayInfo.getInstance().setOrderSn(orderSn);
                PayInfo.getInstance().setOrderId(orderId);
                PayInfo.getInstance().setType("CMBC");
                PayInfo.getInstance().setPayType(type);

            } catch (Throwable e) {
                e.printStackTrace();
            }
            dialog.dismiss();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToPayMCH(String json){
        // Takes a complete, already-signed payment request from the page and sends it straight to
        // the WeChat app, with no server request from this side. Any exception is discarded
        // without logging.
        LogUtil.e("toPayMCH" + json);
        try {
            if (!IsInstallApp.isWeixinAvilible(mActivity)) {//未安装微信客户端
                ToastUtil.showToast(mActivity, "您未安装微信，请安装后重试！");
                return;
            }

            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");

            String appId = dataObject.optString("appId");
            String nonceStr = dataObject.optString("nonceStr");
            String packageV = dataObject.optString("packageValue");
            String partnerId = dataObject.optString("partnerId");
            String prepayId = dataObject.optString("prepayId");
            String sign = dataObject.optString("sign");
            String timeStamp = dataObject.optString("timeStamp");

            String orderId = dataObject.optString("orderId");
            String orderSn = dataObject.optString("orderSn");
            String from = dataObject.optString("from");
            int type = dataObject.optInt("type");

            // The API object is created with the app's own WeChatInstance.WECHAT_APP_ID, while
            // request.appId is whatever the page sent.
            IWXAPI wxapi = WXAPIFactory.createWXAPI(mActivity, WeChatInstance.WECHAT_APP_ID);
            PayReq request = new PayReq();
            request.appId = appId;
            request.partnerId = partnerId;
            request.prepayId = prepayId;
            request.packageValue = packageV;
            request.nonceStr = nonceStr;
            request.timeStamp = timeStamp;
            request.sign = sign;

            // PayInfo is tagged MCH with this order before the request is sent.
            PayInfo.getInstance().setOrderSn(orderSn);
            PayInfo.getInstance().setOrderId(orderId);
            PayInfo.getInstance().setType("MCH");
            PayInfo.getInstance().setPayType(type);

            // Order details are wrapped as {"data":{orderId,orderSn,from,type}} in extData,
            // mirroring the shape of the page's own payload. The WeChat SDK returns extData with
            // the payment response.
            JSONObject object = new JSONObject();
            object.put("orderId",orderId);
            object.put("orderSn",orderSn);
            object.put("from",from);
            object.put("type",type);
            JSONObject jsObject = new JSONObject();
            jsObject.put("data",object);

            request.extData = jsObject.toString();
            //调用接口发送数据
            wxapi.sendReq(request);
        } catch (Exception e) {

        }
    }

    /**
     * 微信支付 minipg
     */
    @JavascriptInterface
    public void ToPayCMBC(String json){
        // Asks the server for a pre-order, then jumps to the mini program payment page built from
        // the returned pay_url and userName. The order is recorded in WeChatInstance and PayInfo
        // the same way ToPayCMBCPlus does it.
        LogUtil.e("ToPayCMBC " + json);
        try {
            if(!IsInstallApp.isWeixinAvilible(mActivity)) {
                ToastUtil.showToast(mActivity, "您未安装微信，请安装后重试！");
                return;
            }
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String orderSn = dataObject.optString("orderSn");
            String orderId = dataObject.optString("orderId");
            int type = dataObject.optInt("type");

            Dialog dialog = BaseDialogUtils.LoadingDialog(mActivity, "");
            dialog.show();

            //请求微信支付参数
            HttpUtils.getInstance().post(URLConfig.HTTP_SERVICE_URL, (type==1?ReqMsgUtil.getInstance().mt_preorder(orderSn):ReqMsgUtil.getInstance().preOrder(orderSn)), new IHttpCallBack() {
                @Override
                public <T> void onSuccess(String requestCode, T result) {
                    try {
                        PreOrderBean bean = (PreOrderBean) result;
                        if (bean != null) {
                            if (bean.getData() != null) {
                                //微信支付
                                String jsProgramPath = "pages/app/jsminipg_pay/jsminipg_pay.html?type=app&";
                                // Same split as in ToPayCMBCPlus. A pay_url without a question
                                // mark throws here and is caught below, so only the dialog
                                // dismissal follows.
                                String[] params = bean.getData().getPay_url().split("\\?");
                                jsProgramPath += params[1];
                                LogUtil.e("path: " + jsProgramPath);
                                WeChatInstance.getInstance(mActivity).setMiniOrderId(orderId);
                                WeChatInstance.getInstance(mActivity).setMiniOrderSn(orderSn);
                                WeChatInstance.getInstance(mActivity).jumpMiniProgram(bean.getData().getUserName(), jsProgramPath);

                                PayInfo.getInstance().setOrderSn(orderSn);
                                PayInfo.getInstance().setOrderId(orderId);
                                PayInfo.getInstance().setType("CMBC");
                                PayInfo.getInstance().setPayType(type);

                            } else {
                                if(!TextUtils.isEmpty(bean.getMsg())){
                                    ToastUtil.showToast(mActivity, bean.getMsg());
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    dialog.dismiss();
                }

                @Override
                public <T> void onFailed(String requestCode, T result) {
                    ToastUtil.showToast(mActivity, (String) result);
                    dialog.dismiss();
                }
            }, PreOrderBean.class);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToPayRCMBC(String json) {
        // Forwards a ready-made mini program user name and path, with no install check and no
        // PayInfo update. getString makes both fields required, so a missing one throws and
        // nothing opens.
        LogUtil.e("ToPayRCMBC: " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");

            String userName = dataObject.getString("userName");
            String path = dataObject.getString("path");

            WeChatInstance.getInstance(mActivity).jumpMiniProgram(userName, path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToTikTok(String json) {
        // Both appUrl and wapUrl are required through getString and handed to
        // IntentUtils.jumpToRoom; a missing one aborts before the jump.
        LogUtil.e("ToTikTok: " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");

            IntentUtils.jumpToRoom(dataObject.getString("appUrl"), dataObject.getString("wapUrl"), mActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定用户信息
     */
    @JavascriptInterface
    public void toUserinfo(String json) {
        // the payload carries the login token and phone number, so it is not logged
        LogUtil.e("toUserinfo ");
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // The token is stored even when absent, as the empty string that optString returns.
            String token = dataObject.optString("t");
            UserInfoManager.getInstance().setToken(token);
            String phone = dataObject.optString("number");
            // Push alias binding and writing phone and token to SpHelperUtil happen only when the
            // phone is non-empty. With an empty phone, this method sets the token in
            // UserInfoManager only.
            if (!TextUtils.isEmpty(phone)) {
                UserInfoManager.getInstance().setPhone(phone);
                PushManager.getInstance().bindAlias(mActivity,phone);

                //绑定别名成功 开启推送 并注册cid
                String cid = PushManager.getInstance().getClientid(mActivity);
                if (!TextUtils.isEmpty(cid)) {
                    JSONObject object = new JSONObject();
                    object.put("cid", cid);
                    object.put("username", phone);
                    // The body is JSON of the form {"cid":…,"username":phone}, sent as UTF-8.
                    RequestBody body = RequestBody.create(MediaType.get("application/json;charset=UTF-8"), object.toString());
                    HttpRequestModel.getInstance().bindAlias(body, new RxObserver<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement obj) {
                            PushManager.getInstance().turnOnPush(mActivity);
                        }

                        @Override
                        public void onError(String error) {
                            ToastUtil.showToast(mActivity, error);
                        }

                        @Override
                        public void onDisposable(Disposable d) {

                        }
                    });
                }
                SpHelperUtil.getInstance(mActivity).put("phone", phone);
                SpHelperUtil.getInstance(mActivity).put("token", token);
            }
            // A pending app-level jumpYouZanUrl takes priority and is opened in YouZanActivity; in
            // that case jumpUrl is left as it is.
            if(TextUtils.isEmpty(DongHeApplication.getInstance().jumpYouZanUrl)){
                if(!TextUtils.isEmpty(jumpUrl)){
                    // The saved route is appended after # to WEB_URL, with the token as a query
                    // parameter. For example, jumpUrl /order?id=5 and token abc give
                    // WEB_URL#/order?id=5&t=abc, while /mine gives WEB_URL#/mine?t=abc.
                    if(jumpUrl.contains("?")){
                        jumpUrl = URLConfig.WEB_URL+"#" +jumpUrl+"&t="+token;
                    }else {
                        jumpUrl = URLConfig.WEB_URL+"#" +jumpUrl+"?t="+token;
                    }
                    MainActivity.start(mActivity,0,jumpUrl);
                    // Clearing it means a later toUserinfo without a fresh ToLogin does not reopen
                    // the page.
                    jumpUrl = "";
                }
            }else {
                YouZanActivity.startWithJump(mActivity,DongHeApplication.getInstance().jumpYouZanUrl);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Native counterpart of toUserinfo's phone branch: it records the phone, binds it as the push
     * alias and registers the client id with the server. It neither writes to SpHelperUtil nor
     * redirects, and an empty or null number does nothing.
     */
    public void bindAlias(String number) {
        try {
            if (!TextUtils.isEmpty(number)) {
                UserInfoManager.getInstance().setPhone(number);
                PushManager.getInstance().bindAlias(mActivity,number);

                //绑定别名成功 开启推送 并注册cid
                String cid = PushManager.getInstance().getClientid(mActivity);
                if (!TextUtils.isEmpty(cid)) {
                    JSONObject object = new JSONObject();
                    object.put("cid", cid);
                    object.put("username", number);
                    RequestBody body = RequestBody.create(MediaType.get("application/json;charset=UTF-8"), object.toString());
                    HttpRequestModel.getInstance().bindAlias(body, new RxObserver<JsonElement>() {
                        @Override
                        public void onSuccess(JsonElement obj) {
                            PushManager.getInstance().turnOnPush(mActivity);
                        }

                        @Override
                        public void onError(String error) {
                            ToastUtil.showToast(mActivity, error);
                        }

                        @Override
                        public void onDisposable(Disposable d) {

                        }
                    });
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除 token,code,有赞
     */
    @JavascriptInterface
    public void toClearUserInfo(String json) {
        // The json argument is unused. The token is removed and code and phone are blanked in
        // UserInfoManager; in SpHelperUtil, only the phone entry is blanked by this method.
        LogUtil.e("toClearUserInfo ");
        UserInfoManager.getInstance().remove("token");
        UserInfoManager.getInstance().setCode("");
        UserInfoManager.getInstance().setPhone("");
        SpHelperUtil.getInstance(mActivity).put("phone","");
        // Logs out of the Youzan SDK session and clears the static pre-login flag, so the next
        // ToLogin runs preLogin again.
        YouzanSDK.userLogout(mActivity);
        OneKeyLoginUtil.setProLoginSuccess(false);
    }

    /**
     * 消息推送
     */
    @JavascriptInterface
    public void pushMessage(String json) {
        // The payload is only logged; the work is delegated to
        // NotificationsUtils.openNotification, and any error is printed.
        LogUtil.e("pushMessage " + json);
        try {
            NotificationsUtils.openNotification(mActivity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToService(String json){
        LogUtil.e("ToService " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // A missing url arrives as an empty string and is still passed to jumpCustomerService.
            String url = dataObject.optString("url");
            WeChatInstance.getInstance(mActivity).jumpCustomerService(url);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToAgreement(String json){
        LogUtil.e("ToAgreement " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String url = dataObject.optString("url");
            String title = dataObject.optString("title");
            // Only a non-empty url opens CommonWebViewActivity; the title may be empty.
            if(!TextUtils.isEmpty(url)){
                CommonWebViewActivity.start(mActivity,url,title);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToYouzan(String json){
        LogUtil.e("ToYouzan " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            String url = dataObject.optString("url");
            // Opens the url in YouZanActivity, the same screen toUserinfo uses for a pending
            // jumpYouZanUrl. An empty url does nothing.
            if(!TextUtils.isEmpty(url)){
                YouZanActivity.startWithJump(mActivity,url);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToTaobao(String json){
        LogUtil.e("ToTaobao " + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Both links are read up front. newurl is opened when the app is installed; url is the
            // fallback, opened only after the user confirms in the dialog.
            String taobaoUrl = jsonObject.getJSONObject("data").optString("newurl");
            String taobaoUrlnew = jsonObject.getJSONObject("data").optString("url");

            if(!IsInstallApp.isTaoBaoAvilible(mActivity)){
                // Both buttons dismiss the dialog, and only continue fires an ACTION_VIEW for the
                // fallback url. The method returns right after showing the dialog, without waiting
                // for the choice.
                BaseDialogUtils.CommonDialog(mActivity,0, R.string.str_exit_taobao_tips, R.string.str_cancel, R.string.str_continue, (dialog, which) -> {
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }, (dialog, which) -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    try {
                        // Errors from a bad or unhandled link are caught inside the click handler,
                        // because the outer try has already finished by the time it runs.
                        Uri uri = Uri.parse(taobaoUrlnew);
                        Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
                        mActivity.startActivity(newIntent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                },0).show();
                return;
            }

            // Opens newurl with ACTION_VIEW. If nothing handles it, startActivity throws and the
            // outer catch prints the error.
            Intent goodsIntent = new Intent();
            goodsIntent.setAction(Intent.ACTION_VIEW);
            goodsIntent.setData(Uri.parse(taobaoUrl));
            mActivity.startActivity(goodsIntent);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void ToScan(String json){
        LogUtil.e(json);
        // Rapid repeat calls are dropped before any parsing, so a double tap opens the camera only
        // once.
        if (NoShakeBtnUtil.isFastDoubleClick()){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONObject dataObject = jsonObject.getJSONObject("data");
            // This local shadows the jumpUrl field, which stays untouched. It is passed to
            // CameraActivity along with MainActivity.REQUEST_CODE_CHOOSE and the IDCARD_POSITIVE
            // layer type.
            String jumpUrl = dataObject.optString("url");

            // All three storage and camera permissions must be held. Otherwise an explanation
            // dialog is shown first, and the system request follows only the agree button.
            if (!XPermissionUtils.hasGrantedPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                BaseDialogUtils.CommonDialog(mActivity, R.string.permission_dialog_title, R.string.permission_camera_storage_scan, R.string.dialog_btn_agree, R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        XPermissionUtils.requestPermissions(mActivity, PermissionCode.WRITE_EXTERNAL_STORAGE, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, new XPermissionUtils.OnPermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                CameraActivity.startMe(mActivity, MainActivity.REQUEST_CODE_CHOOSE, CameraActivity.MongolianLayerType.IDCARD_POSITIVE,jumpUrl);
                            }

                            @Override
                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                // The toast appears only when a permission is permanently denied;
                                // an ordinary denial is silent.
                                if (XPermissionUtils.hasAlwaysDeniedPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                                    ToastUtil.showToast(mActivity, mActivity.getString(R.string.permission_camera_storage_denied_notice));
                                }
                            }
                        });
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Declining the explanation dialog shows the same notice, again only if a
                        // permission was permanently denied earlier.
                        if (XPermissionUtils.hasAlwaysDeniedPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                            ToastUtil.showToast(mActivity, mActivity.getString(R.string.permission_camera_storage_denied_notice));
                        }
                    }
                }, Color.RED).show();
            }else {
                CameraActivity.startMe(mActivity, MainActivity.REQUEST_CODE_CHOOSE, CameraActivity.MongolianLayerType.IDCARD_POSITIVE, jumpUrl);
            }
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }

    //打开原生客服界面
    @JavascriptInterface
    public void toNewService(String json){
        LogUtil.e("toNewService " + json);
        try {
            // The raw json is handed to YunKeFuActivity unparsed.
            YunKeFuActivity.start(mActivity, json);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getRecordAudioPermission(String json){
        // The json argument is unused. Without RECORD_AUDIO, an explanation dialog leads to the
        // request; if the permission is already held, a toast says so.
        if (!XPermissionUtils.hasGrantedPermission(mActivity, Manifest.permission.RECORD_AUDIO)) {
            BaseDialogUtils.CommonDialog(mActivity, R.string.permission_dialog_title, R.string.permission_record, R.string.dialog_btn_agree, R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    XPermissionUtils.requestPermissions(mActivity, PermissionCode.RECORD, new String[]{
                            Manifest.permission.RECORD_AUDIO}, new XPermissionUtils.OnPermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            // After XPermissionUtils reports a grant, the permission is requested
                            // again through ActivityCompat with request code 1, so the activity's
                            // onRequestPermissionsResult receives that code.
                            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                        }

                        @Override
                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                            ToastUtil.showToast(mActivity,"获取麦克风权限失败,如需使用此功能，请手动打开权限");
                        }
                    });
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ToastUtil.showToast(mActivity,"获取麦克风权限失败,如需使用此功能，请手动打开权限");
                }
            }, Color.RED).show();
        } else {
            ToastUtil.showToast(mActivity,"已经获取麦克风权限");
        }
    }

    /**
     * 微信分享消息
     */
    @JavascriptInterface
    public void ToShareMessage(String content){
        // Both share entry points behave the same way. The target, chat or moments, comes from
        // isToFriendCircle in the parsed ShareBean, not from which method the page called.
        toShareAction(new Gson().fromJson(content, ShareBean.class));
        Log.d(getClass().getName(), content);
    }

    /**
     * 微信分享朋友圈
     */
    @JavascriptInterface
    public void ToShareMoment(String content){
        toShareAction(new Gson().fromJson(content,ShareBean.class));
        // The log line runs after the share has been started.
        Log.d(getClass().getName(), content);
    }

    /**
     * 分享
     */
    public void toShareAction(ShareBean shareBean) {
        // Turns on the share library's logging on every call.
        UMConfigure.setLogEnabled(true);
        ShareAction shareAction ;
        SHARE_MEDIA platForm;
        // isToFriendCircle picks WeChat moments; otherwise the share goes to a WeChat chat.
        if (shareBean.isToFriendCircle()) {
            platForm = SHARE_MEDIA.WEIXIN_CIRCLE;
        } else {
            platForm = SHARE_MEDIA.WEIXIN;
        }
        ShareContentBean shareContentBean = shareBean.data;
        // Without a data object, nothing is shared and no listener callback fires.
        if (shareContentBean == null) return;
        // The type checks run in the order text, image, video, mini program, web page, and the
        // first true one wins. Content matching none of them is dropped silently.
        if (shareContentBean.isText()) {
            shareAction = new ShareAction(mActivity).withText(shareContentBean.text).setPlatform(platForm).setCallback(shareListener);
            shareAction.share();
        } else if (shareContentBean.isImage()) {
            // Image shares use imageData for the picture and thumbData for its thumbnail; the
            // other media branches use thumbData only as a thumbnail.
            UMImage image = new UMImage(mActivity, shareContentBean.imageData);
            UMImage thumbImg = new UMImage(mActivity, shareContentBean.thumbData);
            image.setThumb(thumbImg);
            image.setTitle(shareContentBean.title);
            shareAction = new ShareAction(mActivity).withMedia(image).setPlatform(platForm).setCallback(shareListener);
            shareAction.share();
        } else if(shareContentBean.isVideo()) {
            UMVideo video = new UMVideo(shareContentBean.videoUrl);
            UMImage thumbImg = new UMImage(mActivity, shareContentBean.thumbData);
            video.setThumb(thumbImg);
            video.setDescription(shareContentBean.description);
            shareAction = new ShareAction(mActivity).withMedia(video).setPlatform(platForm).setCallback(shareListener);
            shareAction.share();
        }else if(shareContentBean.isMiniProgram()){
            // The mini program is built from webpageUrl, path and userName, and this is the only
            // branch that uses path and userName.
            UMMin uMMin = new UMMin(shareContentBean.webpageUrl);
            UMImage thumbImg = new UMImage(mActivity, shareContentBean.thumbData);
            uMMin.setThumb(thumbImg);
            uMMin.setTitle(shareContentBean.title);
            uMMin.setDescription(shareContentBean.description);
            uMMin.setPath(shareContentBean.path);
            uMMin.setUserName(shareContentBean.userName);
            shareAction = new ShareAction(mActivity).withMedia(uMMin).setPlatform(platForm).setCallback(shareListener);
            shareAction.share();
        }  else if(shareContentBean.isWebPage()) {
            UMWeb umWeb = new UMWeb(shareContentBean.webpageUrl);
            umWeb.setDescription(shareContentBean.description);
            UMImage thumbImg = new UMImage(mActivity, shareContentBean.thumbData);
            umWeb.setThumb(thumbImg);
            umWeb.setTitle(shareContentBean.title);
            shareAction = new ShareAction(mActivity).withMedia(umWeb).setPlatform(platForm).setCallback(shareListener);
            shareAction.share();
        }
    }
}
