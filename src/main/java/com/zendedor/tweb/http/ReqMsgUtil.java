/*
 * Builds the JSON request bodies for the backend. Each public builder puts its arguments into a
 * fresh JSONObject. getJsonFormat then adds the endpoint path under the key uri, logs that path
 * and returns the serialized text. The endpoint constants are relative paths that appear only
 * inside the body's uri field. No per-call state is kept, so the shared instance can serve every
 * caller.
 */
package com.zendedor.tweb.http;

import com.zendedor.tweb.utils.LogUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/*
*    组装json的工具类
 */
public class ReqMsgUtil {

    private final String GET = "_GET";
    private final String POST = "_POST";

    //根据图片获取名人
    public static final String UPLOAD_FILE = "api/search/app/recognoze/upload";

    //openID,绑定号码
    public static final String API_AUTH_APP_WX_LOGIN = "api/auth/app/app/login";//获取openID接口
    public static final String VERIFICATION_CODE = "api/auth/app/sms/verificationCode";//获取短信验证码
    public static final String VERIFICATION_PHONE = "api/auth/app/verificationPhone";//验证码正不正确
    public static final String RELEVANCE = "api/auth/app/app/relevance";//把账号和第三方账号进行绑定；
    public static final String YOUZAN_LOGIN = "api/member/youzan/loginOrRegister";//有赞商城登录

    public static final String WX_ORDER_QUERY = "api/order/transations/wxQueryOrder";//微信订单查询接口；
    public static final String WX_PAY_ORDER = "api/order/transations/wxPayOrder";//微信支付接口；
    public static final String ALI_PAY_ORDER = "api/order/transations/aliPayOrder";//阿里支付接口；

    public static final String PREORDER = "api/order/msPay/preOrder";
    public static final String MT_PREORDER = "api/order/msPay/mtPreOrder";//美团支付

    public static final String PHONE_SYSTEM = "api/AppSystem/phoneSystem";//系统信息；

    public static final String clearMsgNum = "api/message-center/heli-message-info/clearMsgNum";//切换服务清空 消息标记


    private static ReqMsgUtil instance;
    public ReqMsgUtil() {
    }
    /**
     * Synchronized so that concurrent first calls still create a single shared instance. The
     * public constructor allows extra instances, which behave identically since nothing is stored
     * between calls.
     */
    public static synchronized ReqMsgUtil getInstance() {
        if (instance == null) {
            instance = new ReqMsgUtil();
        }
        return instance;
    }

    /**
     * The File object itself goes under uploadFile. Nothing here reads the file's contents, so
     * only the value JSONObject writes for that object reaches the body.
     */
    public String uploadFile(File uploadFile) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("uploadFile", uploadFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(UPLOAD_FILE, jb, POST);
    }

    public String wxLoginCode(String code) {
        JSONObject jb = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing null. So
            // wxLoginCode(null) yields a body holding only uri.
            jb.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(API_AUTH_APP_WX_LOGIN, jb, GET);
    }


    public String getPhoneCode(String phone) { //获取短信验证码
        JSONObject jb = new JSONObject();
        try {
            // For example, getPhoneCode("123") returns text whose keys are phone = "123" and uri =
            // "api/auth/app/sms/verificationCode".
            jb.put("phone", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(VERIFICATION_CODE, jb, GET);
    }

    public String verificationPhone(String phone, String phoneCode) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("phone", phone);
            jb.put("code", phoneCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(VERIFICATION_PHONE, jb, GET);
    }

    public String relevance(String phone, String openID) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("phone", phone);
            // The open id is written under the key oppenId, exactly as spelled here, although the
            // parameter is named openID.
            jb.put("oppenId", openID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(RELEVANCE, jb, POST);
    }

    public String wxOrderQuery(String orderSn, String token) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("orderSn", orderSn);
            // The token travels inside the JSON body next to orderSn rather than anywhere else in
            // the request.
            jb.put("token", token);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(WX_ORDER_QUERY, jb, POST);
    }

    public String wxPayOrder(String orderSn, String code) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("orderSn", orderSn);
            jb.put("code", code);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(WX_PAY_ORDER, jb, POST);
    }

    public String aliPayOrder(String orderSn) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("orderSn", orderSn);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(ALI_PAY_ORDER, jb, POST);
    }

    public String update() {
        JSONObject jb = new JSONObject();
        // With no parameters, the body holds only the uri for PHONE_SYSTEM.
        return getJsonFormat(PHONE_SYSTEM, jb, GET);
    }

    public String preOrder(String mch_pre_id) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("mch_pre_id", mch_pre_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(PREORDER, jb, POST);
    }

    /**
     * Same body shape as preOrder; only the uri value differs, MT_PREORDER instead of PREORDER.
     */
    public String mt_preorder(String mch_pre_id) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("mch_pre_id", mch_pre_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getJsonFormat(MT_PREORDER, jb, POST);
    }

    public String login_youzan() {
        JSONObject jb = new JSONObject();
        // As with update, the body carries nothing but uri.
        return getJsonFormat(YOUZAN_LOGIN, jb, POST);
    }


    /**
     * Adds uri to the caller's own object, overwriting any earlier uri key, and then serializes
     * it. For example, relevance("1", "x") reaches this point with phone and oppenId and returns
     * text with three keys: phone, oppenId and uri.
     */
    private String getJsonFormat(String uri, JSONObject jb, String type) {
        try {
            jb.put("uri", uri);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String content = jb.toString();
        // only the uri is logged, the body may hold tokens and verification codes
        LogUtil.i("getJsonFormat " + uri);
        return content;
    }

    public String ClearMsgNum(String visitorId, String channelId) {
        JSONObject jb = new JSONObject();
        try {
            jb.put("visitorId", visitorId);
            jb.put("channelId", channelId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A null visitorId or channelId drops that key from the body, since put removes keys given
        // null.
        return getJsonFormat(clearMsgNum, jb, POST);
    }

}
