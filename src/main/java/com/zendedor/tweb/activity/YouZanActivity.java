/*
 * Hosts a Youzan storefront in a YouzanBrowser inside a pull-to-refresh layout. The page comes
 * from the "url" extra, with a fixed shop homepage used when the extra is empty, and a new intent
 * reloads it. Youzan SDK events drive login, title updates, file choosing and WeChat sharing. An
 * auth event calls login_youzan, which either sends the user to a login screen or fetches
 * credentials from the app server and syncs a Youzan token into the browser. Back presses walk the
 * page history first, and closing the screen clears the return URL stored in DongHeApplication.
 */
package com.zendedor.tweb.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.YouZanBean;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.weight.BaseTitleLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.youzan.androidsdk.YouzanSDK;
import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.YzLoginCallback;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsCheckAuthMobileEvent;
import com.youzan.androidsdk.event.AbsChooserEvent;
import com.youzan.androidsdk.event.AbsShareEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.model.goods.GoodsShareModel;
import com.youzan.androidsdkx5.YouzanBrowser;

public class YouZanActivity extends BaseActivity {
    private BaseTitleLayout title_youzan;
    private ImageView closeIv;
    private YouzanBrowser browserView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Comes from the latest intent and may be null, in which case the default homepage loads.
     * login_youzan reloads it after non-401 failures.
     */
    private String url;

    /**
     * Only the value "loginActivity" is checked, in onBackPressed. It stays null when the
     * two-argument startWithJump is used.
     */
    private String formPage;

    /**
     * formPage stays unset, so leaving the page simply finishes the activity without opening
     * MainActivity.
     */
    public static void startWithJump(Context context, String url) {
        Intent intent = new Intent(context, YouZanActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void startWithJump(Context context, String url, String formPage) {
        Intent intent = new Intent(context, YouZanActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("formPage", formPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_zan);
        title_youzan = findViewById(R.id.title_youzan);
        closeIv = findViewById(R.id.close_iv);
        // Routed through onBackPressed, so the close icon also steps back through the page history
        // before it closes anything.
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        refreshLayout = findViewById(R.id.refreshLayout);

        refreshLayout.setEnableRefresh(true);
        // Pull-to-refresh only reloads the page. The spinner stops in the AbsStateEvent handler in
        // setupYouzan, not here.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@androidx.annotation.NonNull RefreshLayout refreshlayout) {
                browserView.reload();
            }
        });
        refreshLayout.setEnableLoadMore(false);

        browserView = findViewById(R.id.browser_view);
        browserView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling makes the browser abandon any page whose certificate check fails.
                sslErrorHandler.cancel();
            }

        });
        browserView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            // Each variant stores the page's callback in mUploadMessage and starts a GET_CONTENT
            // chooser with FILECHOOSER_RESULTCODE. The picked file comes back through
            // onActivityResult. This variant and the three-argument one limit the chooser to
            // images.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }

            // Accepts any MIME type, unlike the other two variants.
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"),
                        FILECHOOSER_RESULTCODE);
            }
        });
        // Subscriptions are registered before the first loadUrl below, so events from the first
        // page reach them.
        setupYouzan();
        url = getIntent().getStringExtra("url");
        formPage = getIntent().getStringExtra("formPage");
        browserView.loadUrl(TextUtils.isEmpty(url) ? "https://shop.youzan.example/wscshop/showcase/homepage?kdt_id=YOUR_KDT_ID" : url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Choosers started by the SDK through AbsChooserEvent get their result here. This call
        // runs for every result, before the check for the page's own callback.
        browserView.receiveFile(requestCode, intent);
        // The page's own file input (openFileChooser) gets the picked file, or null when cancelled.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            mUploadMessage.onReceiveValue(intent == null || resultCode != RESULT_OK ? null : intent.getData());
            mUploadMessage = null;
        }
    }

    /**
     * Holds at most one pending page callback. A second chooser request overwrites it, and it is
     * cleared once a value is delivered.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    private ValueCallback<Uri[]> mUploadMessageAbove = null;
    /**
     * Request code shared by all three openFileChooser variants and matched in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new extras; without it the old url would load
        // again. formPage is replaced too and becomes null if the new intent lacks it.
        setIntent(intent);
        url = getIntent().getStringExtra("url");
        formPage = getIntent().getStringExtra("formPage");
        browserView.loadUrl(TextUtils.isEmpty(url) ? "https://shop.youzan.example/wscshop/showcase/homepage?kdt_id=YOUR_KDT_ID" : url);
    }

    private void setupYouzan() {
        browserView.subscribe(new AbsCheckAuthMobileEvent() {

        });
        // Any auth event from the page runs login_youzan.
        browserView.subscribe(new AbsAuthEvent() {

            @Override
            public void call(Context context, boolean b) {

                login_youzan();
            }

        });
        browserView.subscribe(new AbsCheckAuthMobileEvent() {

        });
        // On each state event, copies the page title into the header and ends any pull-to-refresh
        // in progress.
        browserView.subscribe(new AbsStateEvent() {
            @Override
            public void call(Context context) {
                title_youzan.setTitle(browserView.getTitle());
                refreshLayout.finishRefresh(true);
            }

        });
        // The SDK supplies its own intent and request code. The result returns through
        // browserView.receiveFile in onActivityResult.
        browserView.subscribe(new AbsChooserEvent() {
            @Override
            public void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException {
                startActivityForResult(intent, requestCode);
            }

        });

        // Shares the goods link, title and description as a web card to WeChat only. Any failure
        // is printed and dropped.
        browserView.subscribe(new AbsShareEvent() {
            @Override
            public void call(Context context, GoodsShareModel data) {

                try {
                    UMWeb web = new UMWeb(data.getLink());
                    web.setTitle(data.getTitle());
                    web.setDescription(data.getDesc());
                    new ShareAction(YouZanActivity.this).setPlatform(SHARE_MEDIA.WEIXIN).withMedia(web).share();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    /**
     * 进入有赞时，调整登录态
     */
    public void login_youzan() {
        // An empty stored phone counts as logged out. The current page URL is saved in
        // jumpYouZanUrl and NewLoginActivity opens.
        if (TextUtils.isEmpty(SpHelperUtil.getInstance(this).get("phone", ""))) {
            DongHeApplication.getInstance().jumpYouZanUrl = browserView.getUrl();

            NewLoginActivity.start(this);
        } else {
            // Otherwise the app server is asked for Youzan credentials, and the reply is parsed
            // into a YouZanBean.
            HttpUtils.getInstance().post(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().login_youzan(), new IHttpCallBack() {
                        @Override
                        public <T> void onSuccess(String requestCode, T result) {
                            YouZanBean youZanBean = (YouZanBean) result;


                            if (youZanBean.getCode() == 200 && youZanBean.getData() != null) {
                                // N_MR1 is API 25. API 24 and below build a token directly from
                                // the cookie key and value in the reply. API 25 and up log in
                                // through YouzanSDK.yzlogin with the open id and the stored phone.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                                    YouzanToken youzanToken = new YouzanToken();
                                    youzanToken.setCookieKey(youZanBean.getData().getCookieKey());
                                    youzanToken.setCookieValue(youZanBean.getData().getCookieValue());
                                    YouzanSDK.sync(getApplicationContext(), youzanToken);
                                    browserView.sync(youzanToken);
                                } else {
                                    YouzanSDK.yzlogin(youZanBean.getData().getYzOpenId(), "", "",
                                            SpHelperUtil.getInstance(YouZanActivity.this).get("phone", ""), "", new YzLoginCallback() {
                                                @Override
                                                public void onSuccess(YouzanToken token) {
                                                    // The sync is posted to browserView, so it runs on
                                                    // the view's UI thread whichever thread calls
                                                    // onSuccess.
                                                    browserView.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            browserView.sync(token);
                                                        }
                                                    });

                                                }

                                                @Override
                                                public void onFail(String msg) {
                                                    ToastUtil.showToast(YouZanActivity.this, msg);
                                                }
                                            });
                                }
                            } else {
                                ToastUtil.showToast(YouZanActivity.this, youZanBean.getMsg());

                                // A 401 keeps the current page as the return target and opens
                                // LoginActivity with it. Any other failing code reloads url, or
                                // the default homepage when url is empty.
                                if (youZanBean.getCode() == 401) {
                                    DongHeApplication.getInstance().jumpYouZanUrl = browserView.getUrl();
                                    LoginActivity.start(YouZanActivity.this, browserView.getUrl());
                                } else {
                                    browserView.loadUrl(TextUtils.isEmpty(url) ? "https://shop.youzan.example/wscshop/showcase/homepage?kdt_id=YOUR_KDT_ID" : url);
                                }
                            }
                        }

                        @Override
                        public <T> void onFailed(String requestCode, T result) {
                            // The failure is the server's message, or its reply read as a YouZanBean.
                            ToastUtil.showToast(YouZanActivity.this, result instanceof YouZanBean ? ((YouZanBean) result).getMsg() : String.valueOf(result));
                        }
                    }
                    , YouZanBean.class);
        }
    }


    @Override
    public void onBackPressed() {
        // In-page history is used first: pageGoBack goes back one page when it can. The activity
        // closes only when the browser cannot go back.
        if (!browserView.pageGoBack()) {
            // When opened from the login flow, MainActivity.start is called with 0 and an empty
            // string before this activity finishes.
            if (TextUtils.equals(formPage, "loginActivity")) {
                MainActivity.start(YouZanActivity.this, 0, "");
                finish();
            } else {
                finish();
            }
            // Cleared only when the activity actually closes, so a saved return URL does not
            // outlive this screen.
            DongHeApplication.getInstance().jumpYouZanUrl = "";
        }
    }
}
