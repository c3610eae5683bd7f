/*
 * Opens a customer-service chat page. It reads a JSON string from the launching intent, sets the
 * title and visitor fields from it, asks the web SDK for the chat URL and loads that URL into the
 * SDK's WebView when it arrives. It also posts a request to the app's service that clears the
 * unread-message count for this visitor and chat. start() is the entry point, because onCreate
 * expects the extra that start() writes.
 */
package com.zendedor.tweb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.CommonBean;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.LogUtil;
import com.gyf.immersionbar.ImmersionBar;
import com.sdk.xmwebviewsdk.interf.HttpResponseCallBack;
import com.sdk.xmwebviewsdk.ui.XMWebViewActivity;
import com.sdk.xmwebviewsdk.utils.CommonUtils;
import com.sdk.xmwebviewsdk.view.XMWebView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YunKeFuActivity extends XMWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_kefu);
        TextView kefu_title = findViewById(R.id.kefu_title);
        findViewById(R.id.close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initImmersionBar();

        XMWebView xmWebView = findViewById(R.id.webView);
        setXmWebView(xmWebView);//设置webview实例到父类中
        String data = getIntent().getStringExtra("data");
        JSONObject dataJson;
        String accountId, chatId;
        String title = "客服会话";
        // The single-space defaults survive only when the payload has no "params" object. When
        // that object exists, optString turns each missing key into an empty string, so
        // {"title":"Help"} gives an empty nickName and the title "Help".
        String nickName = " ";
        String phone = " ";
        String visitorId = " ";
        try {
            // The extra must hold an object with a nested "data" object. Malformed JSON or a
            // missing "data" key ends onCreate with a RuntimeException, while a missing accountId
            // or chatId just becomes an empty string.
            dataJson = new JSONObject(data);
            accountId = dataJson.getJSONObject("data").optString("accountId");
            chatId = dataJson.getJSONObject("data").optString("chatId");
            JSONObject params = dataJson.getJSONObject("data").optJSONObject("params");
            if (params != null) {
                nickName = params.optString("nickName");
                phone = params.optString("phone");
                visitorId = params.optString("visitorId");
                title = params.optString("title", title);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        kefu_title.setText(title);

        HashMap<String, String> params = new HashMap<>();//云客服业务参数
        params.put("nickName", nickName);
        params.put("phone", phone);
        params.put("visitorId", visitorId);

        // The SDK hands back the chat URL through this callback, and the page is loaded only on
        // success.
        CommonUtils.initCloudUrl(0, accountId, chatId, params, new HttpResponseCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                //拿到s后加载到界面上
                LogUtil.e("initCloudUrl " + s);
                // Loading is posted to the UI thread because WebView calls must run there,
                // whatever thread the SDK calls back on.
                YunKeFuActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        xmWebView.loadUrl(s);
                    }
                });
            }

            @Override
            public void onFailUre(String errorMsg) {
                //获取云客服初始化地址失败的回调

            }
        });

        // Runs right after the URL request starts, without waiting for it, and passes visitorId as
        // the user id.
        clearNum(visitorId, chatId);
    }

    /**
     * Puts the raw JSON string under the "data" extra that onCreate parses, so callers must pass
     * the full payload with its nested "data" object.
     */
    public static void start(Context context, String cloudParams) {
        Intent intent = new Intent(context, YunKeFuActivity.class);
        intent.putExtra("data", cloudParams);
        context.startActivity(intent);
    }

    public void clearNum(String userid, String chatid) {
        // The request body comes from ReqMsgUtil. The reply is parsed as CommonBean and only
        // logged, so its outcome does not change the chat page.
        String msg = ReqMsgUtil.getInstance().ClearMsgNum(userid, chatid);
        HttpUtils.getInstance().post(URLConfig.HTTP_SERVICE_URL, msg, new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String requestCode, T result) {
                //返回即为成功
                LogUtil.e("clearNum onSuccess");
            }

            @Override
            public <T> void onFailed(String requestCode, T result) {
                LogUtil.e("clearNum onFailed" + result);
            }
        }, CommonBean.class);
    }

    protected void initImmersionBar() {
        // A white status bar with dark icons keeps the icons readable, and the resize keyboard
        // mode shrinks the layout when the soft keyboard opens.
        ImmersionBar.with(this)
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true)//顶部图标为深色
                .navigationBarDarkIcon(true)// 底部图标为深色
                .keyboardEnable(true)
                .keyboardMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                .init();
    }
}
