/*
 * Single holder of the WeChat OpenSDK IWXAPI handle, through which login, payment, text sharing,
 * customer-service chat and mini-program launches are sent to the WeChat app. Each method fills
 * the matching SDK request object and passes it to api.sendReq; replies come back through the
 * SDK's own callbacks, not here. Payment also copies order details parsed from its extra-data JSON
 * into the PayInfo singleton. The login URL and mini-program order fields are plain get/set
 * holders on the singleton.
 */
package com.zendedor.tweb.wechat;

import android.content.Context;

import com.zendedor.tweb.bean.WxPayOrderBean;
import com.zendedor.tweb.info.PayInfo;
import com.zendedor.tweb.utils.IsInstallApp;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 *    desc   : 登录，支付，分享，小程序，微信客服入口，
 **/
public class WeChatInstance {

    /**
     * Read only when the singleton is first built, so changing it afterwards does not change the
     * handle already created.
     */
    public static String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID"; //正式 appid
    private static WeChatInstance instance = null;
    private IWXAPI api; //在应用程序编程接口
    private Context mContext;
    private String loginUrl;
    private String miniOrderId;
    private String miniOrderSn;

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getMiniOrderId() {
        return miniOrderId;
    }

    public void setMiniOrderId(String miniOrderId) {
        this.miniOrderId = miniOrderId;
    }

    public String getMiniOrderSn() {
        return miniOrderSn;
    }

    public void setMiniOrderSn(String miniOrderSn) {
        this.miniOrderSn = miniOrderSn;
    }

    /**
     * Not synchronized; the first context passed is kept in the static instance and later ones are
     * ignored.
     */
    public static WeChatInstance getInstance(Context context) {
        if (null == instance) {
            instance = new WeChatInstance(context); //单例
        }
        return instance;
    }

    private WeChatInstance(Context context) {
        mContext = context;
        if (null == api) {//第三个参数是是否检测版本
            // The third argument is the SDK's checkSignature flag, left off here.
            api = WXAPIFactory.createWXAPI(context, WECHAT_APP_ID, false);
        }
    }

    /**
     * 登录操作
     */
    public void loginWeChat(String loginUrl,String loginState) {
        // Returns with a toast, before any request is built, when WeChat is not installed.
        if (!IsInstallApp.isWeixinAvilible(mContext)) {
            ToastUtil.showToast(mContext, "您未安装微信，请安装后重试！");
            return;
        }
        if (api != null) {
            SendAuth.Req req = new SendAuth.Req();
            // The scope string is sent as is; the state value comes back in the auth response so
            // the reply can be matched to this request.
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
            req.state = loginState;
            api.sendReq(req);
            LogUtil.i("start login wechat");
        }
    }

    /**
     * 微信支付逻辑
     *
     * @param result
     */
    public void weChatPay(WxPayOrderBean.Data result, String type) {
        PayReq req = new PayReq();
        //微信开放平台审核通过的应用 appId
        req.appId = result.getAppId();
        req.partnerId = result.getPartnerId();
        req.prepayId = result.getPrepayId();
        req.nonceStr = result.getNonceStr();
        // Joining with "" turns the bean's timestamp into the String field the request needs.
        req.timeStamp = result.getTimeStamp() + "";
        req.packageValue = result.getPackageValue();
        req.sign = result.getSign();
        // The raw type string is carried along as extData and is also parsed below as JSON.
        req.extData = type;
        if (!api.sendReq(req)) {
            ToastUtil.showToast(mContext, "参数异常请检查");
        } else {
            try {
                // The expected shape is {"data":{"orderSn":..,"orderId":..,"type":n}}; missing
                // inner fields give "" or 0, while a missing data object or non-JSON text throws
                // and leaves PayInfo unchanged.
                JSONObject js = new JSONObject(type);
                JSONObject objData = js.getJSONObject("data");
                String orderSn = objData.optString("orderSn");
                String orderId = objData.optString("orderId");
                int payType = objData.optInt("type");
                PayInfo payInfo = PayInfo.getInstance();
                payInfo.setOrderSn(orderSn);
                payInfo.setOrderId(orderId);
                // Marks the pending order as a WeChat payment; the numeric type from the JSON goes
                // to payType.
                payInfo.setType("wx");
                payInfo.setPayType(payType);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 微信分享
     *
     * @param content
     */
    public void shareText(String content) {
        if (api != null) {
            WXTextObject textObj = new WXTextObject();
            textObj.text = content;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.description = content;
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the transaction id that the SDK echoes
            // back in its response.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            // Sends to a chat session rather than to the timeline or favorites.
            req.scene = SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }
    }

    /**
     * 微信客服
     * @param url
     */
    public void jumpCustomerService(String url){
        // Does nothing when the installed WeChat reports an API level too old for customer-service
        // chat.
        if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = "YOUR_WECHAT_CORP_ID";  //企业ID
            req.url = url;
            api.sendReq(req);         //发送请求到微信，请求唤起微信客服
        }
    }

    /**
     * 唤起微信小程序
     * @param miniProgramCode
     * @param url
     */
    public void jumpMiniProgram(String miniProgramCode,String url){
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = miniProgramCode; // 填小程序原始id
        req.path = url;  //拉起小程序页面的可带参路径
        // Opens the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }
}
