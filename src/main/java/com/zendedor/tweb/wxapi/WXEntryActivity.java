/*
 * handleIntent in onCreate passes the WeChat SDK message to onReq or onResp. A successful SendAuth
 * answer stores the code, sends it through wxLoginCode and keeps the activity open for the reply.
 * onSuccess saves the open id; on code 200 it also saves the token and phone, binds the push
 * alias, and opens MainActivity on the requested page or the YouZan jump. A WXLOGIN_GUANLIAN
 * answer goes to a bind screen instead. Each reply path ends in finish.
 */
package com.zendedor.tweb.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.activity.NewLoginActivity;
import com.zendedor.tweb.activity.YouZanActivity;
import com.zendedor.tweb.bean.RelevanceBean;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.utils.MyConstants;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.wechat.WeChatInstance;
import com.igexin.sdk.PushManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Describe 微信回调页面: WeChat hands its answers to this activity (the open SDK's convention). A
 * login answer's code is traded for the app token through wxLoginCode; a WeChat account that no
 * phone is bound to gets the bind prompt. The page stays until that reply has been handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, IHttpCallBack {
    /** The page that asked for the login (the login request's state). */
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false when the intent carries no SDK message. Finishing at that
        // point avoids leaving an empty page open.
        if (!WXAPIFactory.createWXAPI(this, WeChatInstance.WECHAT_APP_ID, false).handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not acted on; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type skip straight to finish, without a toast.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                SendAuth.Resp auth = (SendAuth.Resp) resp;
                // The state is kept in the field because onSuccess, which runs later on the HTTP
                // reply, needs it to build the page to open.
                state = auth.state;
                UserInfoManager.getInstance().setCode(auth.code);
                // The activity passes itself as the callback and returns without finishing, so it
                // stays until onSuccess or onFailed finishes it.
                HttpUtils.getInstance().get(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().wxLoginCode(auth.code), this, RelevanceBean.class);
                return;
            }
            // cancelled, refused or not sent
            ToastUtil.showToast(this, R.string.str_login_fail);
        }
        finish();
    }

    @Override
    public <T> void onSuccess(String url, T result) {
        RelevanceBean bean = (RelevanceBean) result;
        RelevanceBean.Data data = bean.getData();
        String youZanUrl = DongHeApplication.getInstance().jumpYouZanUrl;
        // The open id is stored whatever the answer code is, so it is also available after a bind
        // answer or a failure that carries data.
        if (data != null) {
            // SendPhoneVerCodeActivity binds the phone to this open id when the answer is 502
            UserInfoManager.getInstance().setOpenId(data.getOpenId());
        }
        if (bean.getCode() == 200 && data != null) {
            String token = data.getToken();
            UserInfoManager.getInstance().setToken(token);
            UserInfoManager.getInstance().setPhone(data.getPhone());
            // The phone number serves as the push alias, which ties pushes to this account.
            PushManager.getInstance().bindAlias(this, data.getPhone());
            if (TextUtils.isEmpty(youZanUrl)) {
                // Without a state, the page defaults to /?f=app. The token is appended as t,
                // joined with & when the page already has a query. A state of /pages/my/my gives
                // WEB_URL#/pages/my/my?t=<token>, and the default gives WEB_URL#/?f=app&t=<token>.
                String page = TextUtils.isEmpty(state) ? "/?f=app" : state;
                MainActivity.start(this, 1, URLConfig.WEB_URL + "#" + page + (page.contains("?") ? "&t=" : "?t=") + token);
            } else {
                /**有赞登录成功回来**/
                YouZanActivity.startWithJump(this, youZanUrl, "loginActivity");
            }
        } else if (bean.getCode() == MyConstants.WXLOGIN_GUANLIAN) {
            // With no pending YouZan jump, MainActivity opens with WXLOGIN_GUANLIAN as its type
            // and no URL. Otherwise the login screen opens with type 1.
            if (TextUtils.isEmpty(youZanUrl)) {
                MainActivity.start(this, MyConstants.WXLOGIN_GUANLIAN, null);
            } else {
                startActivity(new Intent(this, NewLoginActivity.class).putExtra("type", 1));
            }
        } else {
            ToastUtil.showToast(this, R.string.str_login_fail);
        }
        finish();
    }

    @Override
    public <T> void onFailed(String url, T result) {
        // A failed request shows the same toast as a refused login, and the page closes.
        ToastUtil.showToast(this, R.string.str_login_fail);
        finish();
    }
}
