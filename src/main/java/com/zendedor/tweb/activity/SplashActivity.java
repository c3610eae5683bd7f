/*
 * Shows a splash screen that holds startup until a stored privacy-consent flag is set, loads an
 * open-screen ad, and then opens MainActivity. Until the user agrees, the agreement dialog and the
 * reminder dialog take turns. Once the flag is set, the third-party SDKs are initialised, the ad
 * request is sent and Umeng install parameters are requested. Umeng link callbacks fill shareUrl,
 * shareType and productId, and the ad reply fills openScreenBean. toMain reads shareUrl, shareType
 * and openScreenBean 1.5 seconds after it is called, through the Handler created in initView,
 * which also carries the delayed image load.
 */
package com.zendedor.tweb.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.OpenScreenBean;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.asyn.CommonAsyncTask;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.ToolUtil;
import com.zendedor.tweb.utils.permission.XPermissionUtils;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;
import com.google.gson.Gson;
import com.igexin.sdk.IUserLoggerInterface;
import com.igexin.sdk.PushManager;
import com.umeng.umlink.MobclickLink;
import com.umeng.umlink.UMLinkListener;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity implements XPermissionUtils.OnPermissionListener {
    private Handler handler;
    private VideoView videoView;
    private ImageView imvView;
    private boolean isNewIntent = false;
    private String shareUrl;
    private String type;
    private String shareType;
    private String productId;
    /**
     * Null until an ad reply parses. It is passed to MainActivity.start as is, so navigating after
     * a failed request passes null.
     */
    private OpenScreenBean openScreenBean;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link delivered to the running activity goes through the same listener, so it
        // overwrites the share fields that the first intent set.
        MobclickLink.handleUMLinkURI(this, intent.getData(), umlinkAdapter);
        isNewIntent = true;
    }

    /**
     * onLink and onInstall write the same fields, so whichever callback runs last decides the
     * share target.
     */
    UMLinkListener umlinkAdapter = new UMLinkListener() {

        /**
         * 获取深度链接信息，返回路径名和参数
         * @param path:对应多级路径
         * @param query_params:参数列表
         */
        @Override
        public void onLink(String path, HashMap<String, String> query_params) {
            if(!path.isEmpty()) {

            }
            if(!query_params.isEmpty()) {
                shareUrl=query_params.get("androidShareUrl");
                if(!TextUtils.isEmpty(shareUrl)){
                    // Every '#' becomes '&', so "id=5#from=app" turns into "id=5&from=app" before
                    // toMain appends it after its own '#'.
                    shareUrl=shareUrl.replaceAll("#","&");
                }
                shareType=query_params.get("shareType");
                productId=query_params.get("productId");
                // This flag is set only for links that arrive here, not for install parameters
                // read in onInstall.
                DongHeApplication.getInstance().isFirstLoadDetails=true;
            }
        }
        /**
         * 获取安装参数
         * @param install_params:安装时获取到的参数
         * @param uri:深度链接路径
         */
        @Override
        public void onInstall(HashMap<String, String> install_params, Uri uri) {
            // Returns early only when both the parameter map and the URI string are empty.
            if(install_params.isEmpty()&&uri.toString().isEmpty()) {
                return;
            }

            if(!install_params.isEmpty()) {
                shareUrl=install_params.get("androidShareUrl");
                //获取自定义path参数
                productId=install_params.get("productId");
                shareType=install_params.get("shareType");
                if(!TextUtils.isEmpty(shareUrl)){
                    shareUrl=shareUrl.replaceAll("#","&");
                }

            }
            if(!uri.toString().isEmpty()) {

            }
        }


        /**
         * 获取深度链接路径或者安装参数异常时回调
         */
        @Override
        public void onError(String error) {

        }
    };

    @Override
    protected int layoutId() {
        return R.layout.activity_splash;
    }
    @Override
    protected void initView() {
        imvView = findViewById(R.id.imv_pic);
        videoView = findViewById(R.id.video_view);
        MobclickLink.handleUMLinkURI(this, getIntent().getData(), umlinkAdapter);
        // From API 28 the window lays out into the display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        // 确保正确的内边距应用
        setNotch(null);
        // Created before either branch below, because loadAd's callbacks and toMain post to it. It
        // binds to the looper of the thread running initView, so its runnables run there.
        handler = new Handler();
        // Third-party init, the ad request and the install-parameter lookup run only once this
        // flag is true, either here or in the agree callback of showAgreementDialog.
        boolean isAgreed = SpHelperUtil.getInstance(this).get("privacy_agreement", false);
        if (!isAgreed){
            showAgreementDialog();
        }else {
            DongHeApplication.getInstance().initThirdPlatform();
            // 加载广告
            loadAd();
            //设置拉起参数
            MobclickLink.getInstallParams(SplashActivity.this, umlinkAdapter);
        }

    }


    /**
     * 显示隐私协议弹窗
     */
    private void showAgreementDialog() {
        // Declining does nothing except open the reminder dialog.
        BaseDialogUtils.AgreementCommonDialog(this, R.string.str_privacy_agreement,R.string.str_privacy_agreement_content,R.string.str_disagree, R.string.str_agree_and_continue, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 退出
            showAgreementTipDialog();
        }, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 同意
            SpHelperUtil.getInstance(this).put("privacy_agreement", true);
            DongHeApplication.getInstance().initThirdPlatform();
            loadAd();
            MobclickLink.getInstallParams(SplashActivity.this, umlinkAdapter);
        }, ToolUtil.dp2px(this, 300.0F), "《云帆科技平台服务协议》", "《平台隐私政策》").show();
    }

    /**
     * 再次提醒隐私协议的提示弹窗
     */
    private void showAgreementTipDialog() {
        BaseDialogUtils.AgreementCommonDialog(this, R.string.str_privacy_agreement_content_tips,R.string.str_privacy_agreement_content_tips_content,R.string.str_exit_app, R.string.str_think_about_it, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 退出
            finish();
            // finish alone would leave the process running; System.exit(0) ends it.
            System.exit(0);
        }, (dialog, which) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
            // 再次显示隐私协议
            showAgreementDialog();
        }, ToolUtil.dp2px(this, 180.0F)).show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        hideNavigationNar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * Schedules navigation 1500 ms ahead and initialises the push SDK at once. Each call posts its
     * own runnable, and no navigation is scheduled while handler is still null.
     */
    private void toMain() {
        if (handler!=null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(shareUrl)) {
                        MainActivity.start(SplashActivity.this, openScreenBean);
                    } else {
                        // A share URL is used only when shareType is "1". For example, shareUrl
                        // "id=5&from=app" opens MainActivity with 0 and the fixed host plus "#"
                        // plus "id=5&from=app". Any other shareType, or no share URL, opens
                        // MainActivity with the ad bean only.
                        if ("1".equals(shareType)) {
                            MainActivity.start(SplashActivity.this, 0, "https://app.example/#" + shareUrl,openScreenBean);
                        } else {
                            MainActivity.start(SplashActivity.this, openScreenBean);
                        }
                    }
                    // Finishing removes the splash from the back stack, so Back in MainActivity
                    // does not return here.
                    finish();
                }
            }, 1500);
        }


        PushManager.getInstance().initialize(this);   //调用个推初始化
        Log.i("PUSH_LOG","PushManager.getInstance().initialize");
        // Push debug logging is attached only when DongHeApplication.isApkInDebug reports a debug
        // build.
        boolean isDebug= DongHeApplication.isApkInDebug(SplashActivity.this);
        LogUtil.e("isDebug "+isDebug);
        if (isDebug) {
            PushManager.getInstance().setDebugLogger(SplashActivity.this, new IUserLoggerInterface() {
                @Override
                public void log(String s) {
                    LogUtil.i("GE_TUI "+" PUSH_LOG" + s);
                }
            });
        }

    }
    /**
     * Granted and denied both lead to toMain, so the permission result does not change navigation.
     */
    @Override
    public void onPermissionGranted() {
        toMain();
    }

    @Override
    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
        toMain();
    }

    /**
     * 加载广告
     */
    private void loadAd(){
        // The request body is a JSON object whose "uri" field names the server endpoint. It is
        // posted to HTTP_SERVICE_URL on the thread-pool executor rather than the serial AsyncTask
        // queue.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("uri", "api/product/front/ad/getOpenScreen");
        } catch (Exception e) {

        }
        new CommonAsyncTask(URLConfig.HTTP_SERVICE_URL, jobj.toString(),
                "POST", new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String requestCode, T result) {
                JSONObject jsonObject = null;
                try {
                    // The reply is read as a JSON string, and only its "data" object is mapped to
                    // OpenScreenBean with Gson. Without "data", the bean keeps its prior value and
                    // toMain still runs.
                    jsonObject = new JSONObject((String) result);
                    if (jsonObject.has("data")){
                        Gson gson = new Gson();
                        openScreenBean = gson.fromJson(jsonObject.getJSONObject("data").toString(), OpenScreenBean.class);
                        // A null bean returns here, before both the image load and the toMain call
                        // below.
                        if (openScreenBean == null){
                            return;
                        }
                        // The image loads after 100 ms while toMain's runnable waits 1500 ms, so
                        // the picture can show for up to about 1.4 s before MainActivity opens.
                        // DiskCacheStrategy.ALL keeps both the source and the resized image on
                        // disk.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if (!TextUtils.isEmpty(openScreenBean.pictureUrl)) {
                                        // Skips Glide when the activity is already destroyed, for
                                        // example after finish has run.
                                        if (isDestroyed()){
                                            return;
                                        }
                                        Glide.with(SplashActivity.this)
                                                .load(openScreenBean.pictureUrl)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .into(imvView);
                                    }
                                }catch (Exception e){

                                }
                            }
                        }, 100);
                    }
                } catch (JSONException e) {
                    // A malformed reply is rethrown unchecked, so the toMain call below is not
                    // reached.
                    throw new RuntimeException(e);
                }
                toMain();
            }

            @Override
            public <T> void onFailed(String requestCode, T result) {
                LogUtil.d("");
                // On failure navigation still goes ahead, with openScreenBean left unchanged,
                // which is null on a first request.
                toMain();
            }
        }, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


}
