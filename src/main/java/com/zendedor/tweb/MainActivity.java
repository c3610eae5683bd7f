/*
 * Hosts the app's web front end in an AgentWeb-wrapped WebView and links it to native features:
 * login hand-off, update checks, notification state, payment results, image upload, camera
 * permission for face verification, and the page's file chooser. initView builds the WebView with
 * a JavaScript bridge named callNative, loads the URL from joinTokenUrl, and runs either an
 * opening ad or the update check. A page's file chooser enters through onShowFileChooser, passes a
 * permission dialog, then toFileChooser opens PicturePop or a system picker. Results return
 * through onActivityResult and sometimes a CropActivity round trip, ending in the pending
 * ValueCallback field, which each finishing path answers and then nulls. The page callbacks keep
 * isPageFinished, which onResume and showAD read.
 */
package com.zendedor.tweb;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zendedor.tweb.activity.BaseActivity;
import com.zendedor.tweb.activity.CropActivity;
import com.zendedor.tweb.activity.LinkPhoneActivity;
import com.zendedor.tweb.activity.LoginActivity;
import com.zendedor.tweb.agentWebView.AgentWeb;
import com.zendedor.tweb.agentWebView.DongHeJSInterface;
import com.zendedor.tweb.agentWebView.WebChromeClientListener;
import com.zendedor.tweb.agentWebView.WebViewClientListener;
import com.zendedor.tweb.alipay.AliPayInstance;
import com.zendedor.tweb.bean.OpenScreenBean;
import com.zendedor.tweb.bean.UpdateBean;
import com.zendedor.tweb.bean.UploadImageBean;
import com.zendedor.tweb.fragment.ADManager;
import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.IHttpCallBack;
import com.zendedor.tweb.http.ReqMsgUtil;
import com.zendedor.tweb.http.asyn.LoadImageAsyncTask;
import com.zendedor.tweb.http.host.URLConfig;
import com.zendedor.tweb.info.AppInfo;
import com.zendedor.tweb.info.PayInfo;
import com.zendedor.tweb.info.UserInfoManager;
import com.zendedor.tweb.newhttp.HttpRequestModel;
import com.zendedor.tweb.newhttp.RxObserver;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.MyConstants;
import com.zendedor.tweb.utils.NotificationsUtils;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.WBH5FaceVerifySDK;
import com.zendedor.tweb.utils.onekeylogin.OneKeyLoginUtil;
import com.zendedor.tweb.utils.permission.PermissionCode;
import com.zendedor.tweb.utils.permission.XPermissionUtils;
import com.zendedor.tweb.utils.sp.SpHelperUtil;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;
import com.zendedor.tweb.weight.pop.PicturePop;
import com.zendedor.tweb.weight.pop.UpdatePop;
import com.umeng.socialize.UMShareAPI;
import com.zhihu.matisse.Matisse;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.List;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MainActivity extends BaseActivity implements WebChromeClientListener, WebViewClientListener {
    /**
     * Request codes that onActivityResult tells apart. They must differ from REQUEST_SELECT_FILE
     * (1), REQUEST_SELECT_CAMERA (3), REQUEST_CODE_CHOOSE (2005) and the literal 4 used for the
     * generic picker.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 10000;
    public static final int REQUEST_FACE_CAMERA_PERMISSION = 10002;
    /**
     * One size limit passed to both the compressor before upload and CropActivity, so both image
     * paths share it.
     */
    private static int imageUploadMaxSize = 1024;
    /**
     * Works out to 10000 + 1 = 10001, so crop results get their own switch branch apart from the
     * image chooser's 10000.
     */
    public static final int IMAGE_CROP_RESULT_CODE = FILE_CHOOSER_RESULT_CODE + 1;

    /**
     * The pending WebView file-chooser callbacks, in single-Uri and Uri-array form. Where both
     * could be set, the result code answers the array one first; leaving one unanswered keeps the
     * page waiting.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;

    WebView mWebView;
    private EditText inputEt;
    private AgentWeb agentWeb;

    /**
     * Default page: the web root plus a hash route carrying f=app and the version name. Because it
     * already contains "&v=", joinTokenUrl adds no second version to it.
     */
    private String url = URLConfig.WEB_URL + "#/?f=app&v=" + AppInfo.getInstance().getVersionName();
    private String TAG = getClass().getName();
    private PicturePop mPicturePop;
    private String pickType;//the popup's accept type: a gallery video goes back as it is

    /**
     * Main-thread handler for the delayed first load and for showAD's 200 ms retries.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Time of the last "press again to exit" toast; onBackPressed finishes only if the next press
     * comes within 2000 ms of it.
     */
    private long mExitTime;
    private UpdatePop updatePop;
    public static final int REFRESH = 1;
    /**
     * Launch type from the latest intent. MyConstants.WXLOGIN_GUANLIAN shows the bind dialog, and
     * 3 makes the next finished page drop its history.
     */
    private int type;
    private String shareUrl;
    private Dialog bindTipsDialog;
    /**
     * Set by a type-3 intent and consumed once by onPageFinished, which clears history after the
     * new page has loaded.
     */
    private boolean isNeedClear;

    // 是否页面已加载完成
    private boolean isPageFinished;
    /**
     * Makes checkUpdate run once per activity instance, even though both the ad-finished callback
     * and the no-ad branch call it.
     */
    private boolean hasCheckUpdate = false;

    private ADManager adManager;
    /**
     * File path handed back by PicturePop; the REQUEST_SELECT_CAMERA branch parses it into the Uri
     * sent to cropping.
     */
    private String picture;

    @Override
    protected int layoutId() {
        return R.layout.activity_main;
    }

    /**
     * Registers this activity as the application's main context. When no login token is stored,
     * starts OneKeyLoginUtil.preLogin with no callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DongHeApplication.getInstance().setMainContext(this);
        if (TextUtils.isEmpty(UserInfoManager.getInstance().getToken())) {
            new OneKeyLoginUtil("").preLogin(MainActivity.this, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Handles a new intent while this activity already exists. The bind-account type only shows a
     * dialog; any other type replaces shareUrl and reloads through joinTokenUrl.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        type = intent.getIntExtra("type", 0);
        if (type == MyConstants.WXLOGIN_GUANLIAN) {
            // The dialog is built on first need and reused. The cancel button toasts a login
            // failure, and the confirm button opens LinkPhoneActivity.
            if (bindTipsDialog == null) {
                bindTipsDialog = BaseDialogUtils.CommonDialog(MainActivity.this, 0, R.string.str_bind_account_tips, 0, R.string.str_bind_btn,
                        (dialog, which) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            ToastUtil.showToast(MainActivity.this, R.string.str_login_fail);
                        },
                        (dialog, which) -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            LinkPhoneActivity.start(MainActivity.this);
                        },
                        0);
            }
            // Shows it only if hidden, so repeated intents don't stack copies.
            if (!bindTipsDialog.isShowing()) {
                bindTipsDialog.show();

            }
        } else {
            // The intent's url may be absent, leaving shareUrl null; joinTokenUrl then falls back
            // to the default url.
            shareUrl = intent.getStringExtra("url");
            if (agentWeb != null) {
                if (agentWeb.getWebview() != null) {
                    // clearHistory keeps only the current entry, and the new load then lands on
                    // top of it.
                    agentWeb.getWebview().clearHistory();
                }
                agentWeb.loadUrl(joinTokenUrl());
            }
            // For type 3, history is cleared once more in onPageFinished, so the page shown before
            // the reload also leaves the back stack.
            if (type == 3) {
                isNeedClear = true;
            }
        }
    }

    /**
     * Order matters here: the WebView exists only after createAgentWeb, and the face-verify
     * settings and long-press handler are applied to it before the delayed first load.
     */
    @Override
    protected void initView() {
        super.initView();
        setNotch(findViewById(R.id.main_ll));
        inputEt = findViewById(R.id.input_et);
        inputEt.setText(url);
        shareUrl = getIntent().getStringExtra("url");
        // Both client listeners point back to this activity, so page start and finish, titles,
        // file choosers and permission requests arrive in the overrides below. Pages reach
        // DongHeJSInterface as window.callNative.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(findViewById(R.id.main_ll))
                .setWebChromeClientListener(this)
                .setWebViewClientListener(this)
                .addJavascriptInterface(new DongHeJSInterface(MainActivity.this), "callNative")
                .createAgentWeb();
        mWebView = agentWeb.getWebview();
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(mWebView, getApplicationContext());
        findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Long-press only acts on image hits. Returning true consumes the press after offering the
        // save item, and false leaves other content to the WebView's default handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult hitTestResult = mWebView.getHitTestResult();
                //如果是图片类型或者是带有图片链接的类型
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // 弹出保存图片的对话框
                    new AlertDialog.Builder(MainActivity.this)
                            .setItems(new String[]{"保存图片"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //获取图片的路径
                                    final String data = hitTestResult.getExtra();
                                    LogUtil.e("data " + data);
                                    // Index 0 is the only item, "保存图片".
                                    if (which == 0) {
                                        // Without storage permission, an explanation dialog comes
                                        // first. Agreeing requests the permission and downloads
                                        // once it is granted; a denial or cancel just closes
                                        // without saving.
                                        if (!XPermissionUtils.hasGrantedPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                            BaseDialogUtils.CommonDialog(MainActivity.this, R.string.permission_dialog_title,
                                                    R.string.permission_save_pic_storage, R.string.dialog_btn_agree, R.string.dialog_btn_cancel,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            XPermissionUtils.requestPermissions(MainActivity.this, PermissionCode.EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                                    new XPermissionUtils.OnPermissionListener() {
                                                                        @Override
                                                                        public void onPermissionGranted() {
                                                                            new LoadImageAsyncTask(MainActivity.this).execute(data);
                                                                        }

                                                                        @Override
                                                                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                                                        }
                                                                    });
                                                        }
                                                    }, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }, Color.RED).show();

                                        } else {
                                            new LoadImageAsyncTask(MainActivity.this).execute(data);
                                        }
                                    }
                                }
                            }).show();
                    return true;
                }
                return false;
            }
        });
        showNotification();
        // About 200 ms later, loads the joined URL only if the WebView still has no URL, so a page
        // that another path already started is not restarted.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(agentWeb.getWebview().getUrl())) {
                    agentWeb.loadUrl(joinTokenUrl());
                }
            }
        }, 200);
        OpenScreenBean adBean = getIntent().getParcelableExtra("ad");
        // Java binds && before ||, so this reads (video ad with a video URL) or (any picture URL).
        // A video bean with an empty videoUrl but a pictureUrl still shows the ad.
        if (adBean != null && (adBean.isVideo() && !TextUtils.isEmpty(adBean.videoUrl) || !TextUtils.isEmpty(adBean.pictureUrl))) {
            // With an ad, the update check waits until the ad finishes, so the update popup does
            // not open during it. A tap on the ad sends its URL to showAD.
            adManager = new ADManager(adBean, new ADManager.ADFinishListener() {
                @Override
                public void onADFinished() {
                    // 检查更新
                    checkUpdate();

                }

                @Override
                public void toADUrl(String url) {
                    showAD(url);
                }
            });
            adManager.init(this);
        } else {
            checkUpdate();
        }
    }

    /**
     * Fetches the update list once. For each "Android" entry whose versionNumber differs from the
     * running version name in any way (not only newer) and whose isUpdate is 1, it shows
     * UpdatePop, reusing an existing popup. Any exception, such as a failed cast or a null list,
     * is caught and printed.
     */
    private void checkUpdate() {
        if (hasCheckUpdate) {
            return;
        }
        hasCheckUpdate = true;
        Log.d(TAG, "检查更新!");
        HttpUtils.getInstance().get(URLConfig.HTTP_SERVICE_URL, ReqMsgUtil.getInstance().update(), new IHttpCallBack() {
            @Override
            public <T> void onSuccess(String requestCode, T data) {
                try {
                    UpdateBean updateBean = (UpdateBean) data;
                    List<UpdateBean.DataBean> list = updateBean.getData();
                    for (UpdateBean.DataBean bean : list) {
                        if (bean.getSystem().equals("Android")) {
                            if (!bean.getVersionNumber().equals(AppInfo.getInstance().getVersionName())) {
                                if (bean.getIsUpdate() == 1) {
                                    if (updatePop == null) {
                                        updatePop = new UpdatePop(MainActivity.this, bean);
                                    }
                                    updatePop.show();
                                }
                            }
                            // Runs for every Android entry whether or not an update applies, and
                            // gives the same value as the field's initializer.
                            url = URLConfig.WEB_URL + "#/?f=app&v=" + AppInfo.getInstance().getVersionName();
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public <T> void onFailed(String requestCode, T data) {
                // A failure is only logged; no retry happens, and hasCheckUpdate stays true.
                LogUtil.d(requestCode);
            }

        }, UpdateBean.class);
    }

    /**
     * Dismisses the update popup and drops it. Because hasCheckUpdate is already true, this
     * instance does not show it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (updatePop != null && updatePop.isShowing()) {
            updatePop.dismiss();
            updatePop = null;
        }
        if (adManager != null) {
            adManager.onPause();
        }
    }

    /**
     * 是否开启通知权限
     */
    private void showNotification() {
        // The "is_notification" flag records a "don't show again" choice. The prompt appears only
        // while that flag is false and system notifications are off; the other button opens the
        // system notification settings.
        boolean is_notification = SpHelperUtil.getInstance(this).get("is_notification", false);
        if (!is_notification && !NotificationsUtils.isNotificationsEnabled(MainActivity.this)) {
            BaseDialogUtils.CommonDialog(MainActivity.this, 0,
                    R.string.str_notification_judge_tips, R.string.str_not_show_again, R.string.str_go_to_settings,
                    (dialog, which) -> {
                        dialog.dismiss();
                        SpHelperUtil.getInstance(MainActivity.this).put("is_notification", true);

                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            NotificationsUtils.openNotification(MainActivity.this);
                        }
                    }, 0).show();
        }
    }

    /**
     * Forwards every result to UMShareAPI first. A non-OK result answers whichever chooser
     * callback is pending with null and returns, so a cancelled picker never leaves the page
     * waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(MainActivity.this).onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
            return;
        }
        switch (requestCode) {
            case FILE_CHOOSER_RESULT_CODE:
            case 4: {
                if (uploadMessage == null && uploadMessageAboveL == null)
                    return;
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (uploadMessageAboveL != null) {
                    onActivityResultAboveL(requestCode, resultCode, data);
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                break;

            }
            case REQUEST_SELECT_FILE:
                if (data != null) {
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList != null && uriList.size() > 0) {
                        if (uploadMessageAboveL != null) {
                            onActivityResultAboveL(requestCode, resultCode, data);
                        } else if (uploadMessage != null) {
                            for (int i = 0; i < uriList.size(); i++) {
                                Uri uri = uriList.get(i);
                                uploadMessage.onReceiveValue(uri);
                                uploadMessage = null;
                            }
                        }
                    }
                } else {
                    if (uploadMessageAboveL != null) {
                        onActivityResultAboveL(requestCode, resultCode, data);
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                }
                break;
            // The camera result lives at the path PicturePop stored in picture, not in data. When
            // present it goes to cropping; otherwise the pending callback gets null.
            case REQUEST_SELECT_CAMERA:
                try {
                    if (uploadMessage == null && uploadMessageAboveL == null)
                        return;
                    Uri result = null;
                    if (!TextUtils.isEmpty(picture) && resultCode == RESULT_OK) {
                        result = Uri.parse(picture);
                    }
                    if (result != null) {
                        cropPic(new Uri[]{result});
                    } else {
                        if (uploadMessageAboveL != null) {
                            uploadMessageAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
                            uploadMessageAboveL = null;
                        } else if (uploadMessage != null) {
                            uploadMessage.onReceiveValue(result);
                            uploadMessage = null;
                        }
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                break;
            // CropActivity returns a Parcelable array under EXTRA_URI, copied into a Uri[] here.
            // The array callback receives every Uri, while the single one receives only the first.
            case IMAGE_CROP_RESULT_CODE:
                Bundle bundle = data.getExtras();
                Parcelable[] uris = bundle.getParcelableArray(CropActivity.EXTRA_URI);
                Uri[] croppedUris = new Uri[uris.length];
                for (int i = 0; i < uris.length; i++) {
                    croppedUris[i] = (Uri) uris[i];
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(croppedUris);
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(croppedUris[0]);
                    uploadMessage = null;
                }
                break;
            // Reads "imagePath" and "url" from the result, compresses with gear 4 and the shared
            // size limit, then uploads. onStart shows the loading dialog, and uploadImage's
            // callbacks or onError hide it.
            case REQUEST_CODE_CHOOSE:
                if (data != null) {
                    String imagePath = data.getStringExtra("imagePath");
                    String jumpUrl = data.getStringExtra("url");
                    Luban.compress(this, new File(imagePath))
                            .putGear(4)
                            .setMaxSize(imageUploadMaxSize)
                            .launch(new OnCompressListener() {
                                @Override
                                public void onStart() {
                                    // 压缩开始前调用，显示 loading
                                    showDialog();
                                }

                                @Override
                                public void onSuccess(File file) {
                                    uploadImage(file.getPath(), jumpUrl);
                                }

                                @Override
                                public void onError(Throwable e) {

                                    dismissDialog();
                                }
                            });
                }
                break;
        }
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path, String url) {
        File file = new File(path);

        if (file.exists()) {
            final MediaType MEDIA_TYPE_IMAGE = MediaType.parse("image/*");
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            RequestBody fileRequestBody = RequestBody.create(MEDIA_TYPE_IMAGE, file);
            builder.addFormDataPart("uploadFile", file.getName(), fileRequestBody);
            MultipartBody body = builder.build();
            HttpRequestModel.getInstance().uploadImage(body, new RxObserver<UploadImageBean>() {
                @Override
                public void onSuccess(UploadImageBean data) {
                    dismissDialog();
                    ToastUtil.showToast(MainActivity.this, "图片上传成功");
                    // On success the caller's route is opened with the returned image and
                    // recognizeToken as query parameters, so the page can show the recognition
                    // result.
                    agentWeb.loadUrl("https://web.example/#" + url + "?image=" + data.getImage() + "&recognizeToken=" + data.getRecognizeToken());
                }

                @Override
                public void onError(String message) {
                    dismissDialog();
                    ToastUtil.showToast(MainActivity.this, message);
                }

                // The Disposable is not kept, so the upload isn't cancelled when the activity
                // leaves.
                @Override
                public void onDisposable(Disposable disposable) {

                }
            });
        } else {
            ToastUtil.showToast(this, "文件不存在");
        }


    }

    /**
     * Checks in order: the ad consumes the press first, then a pending jumpYouZanUrl opens
     * LoginActivity, then web history goes back. Only at the web root does the reset-or-exit logic
     * run.
     */
    @Override
    public void onBackPressed() {
        if (adManager != null && adManager.onBack()) {
            return;
        }
        if (!TextUtils.isEmpty(DongHeApplication.getInstance().jumpYouZanUrl)) {
            LoginActivity.start(this, DongHeApplication.getInstance().jumpYouZanUrl);
        } else {
            if (agentWeb == null || agentWeb.getWebview() == null || !agentWeb.getWebview().canGoBack()) {
                // On the first root back press while isFirstLoadDetails is set, it clears cache
                // and history, reloads url as is (without joinTokenUrl), and clears the flag so
                // later presses follow the exit logic.
                if (DongHeApplication.getInstance().isFirstLoadDetails) {
                    agentWeb.getWebview().clearCache(true);
                    agentWeb.getWebview().clearHistory();
                    agentWeb.getWebview().loadUrl(url);
                    DongHeApplication.getInstance().isFirstLoadDetails = false;
                    DongHeApplication.getInstance().isClearHistory = true;
                } else {
                    // Example: a press at t=0 toasts and stores 0. A press at t=1500 finishes
                    // because 1500 is not above 2000, while a press at t=2500 would toast again
                    // and restart the window.
                    if (System.currentTimeMillis() - mExitTime > 2000) {
                        ToastUtil.showToast(MainActivity.this, getString(R.string.str_exit_tips));
                        mExitTime = System.currentTimeMillis();
                    } else {
                        finish();
                    }
                }
            } else {
                agentWeb.getWebview().goBack();
            }
        }
    }


    /**
     * When a page is already finished, pushes the notification state to it again, since the user
     * may have changed it in system settings while away.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e("onResume isPageFinished = " + isPageFinished + "  webview " + mWebView.getUrl());
        if (isPageFinished) {
            notifyStateChange();
        }


        // 支付完成后
        if (mWebView != null && !TextUtils.isEmpty(PayInfo.getInstance().getOrderId()) && agentWeb != null) {
            String from = "";
            if (PayInfo.getInstance().getPayType() == 1) {
                from = "&from=mtOrder";
            }
            agentWeb.loadUrl(URLConfig.WEB_URL + "#/pages/money/paySuccess?f=app&design=android&" +
                    "orderId=" + PayInfo.getInstance().getOrderId() + "&orderSn=" + PayInfo.getInstance().getOrderSn() + "&type=" + PayInfo.getInstance().getType() + from);
            PayInfo.getInstance().clear();
        }
        if (adManager != null) {
            adManager.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AliPayInstance.getInstance(this).clear();
    }

    /**
     * Keeps the stored "notify_switch" equal to the system notification state, writing only when
     * they differ. It then calls window.messageAndroid with 'true' or 'false' as a string, so the
     * page must define that function.
     */
    private void notifyStateChange() {
        boolean notifySwitch = SpHelperUtil.getInstance(this).get("notify_switch", false);
        boolean notificationsEnabled = NotificationsUtils.isNotificationsEnabled(this);
        LogUtil.e("onResume notifySwitch = " + notifySwitch + "  isNotificationsEnabled " + notificationsEnabled);
        if (notifySwitch != notificationsEnabled) {
            SpHelperUtil.getInstance(this).put("notify_switch", notificationsEnabled);
        }
        if (mWebView != null) {
            LogUtil.e("notifyStateChange isNotificationsEnabled " + notificationsEnabled);
            mWebView.loadUrl("javascript:window.messageAndroid('" + notificationsEnabled + "')");
        }
    }

    private String joinTokenUrl() {
        String token = UserInfoManager.getInstance().getToken();
        String joinedUrl;
        if (TextUtils.isEmpty(shareUrl)) {
            joinedUrl = url;
        } else {
            if (shareUrl.contains("f=app")) {
                joinedUrl = shareUrl;
            } else {
                if (shareUrl.endsWith("?")) {
                    joinedUrl = shareUrl + "f=app";
                } else {
                    joinedUrl = shareUrl + (shareUrl.contains("?") ? "&f=app" : "?f=app");
                }
            }
        }
        // The token always joins with "&", which works because the f=app step has already added a
        // query part, or a shareUrl containing f=app keeps its own.
        if (!joinedUrl.contains("&t=") && !joinedUrl.contains("?t=") && isAppWebUrl(joinedUrl)) {
            if (!TextUtils.isEmpty(token)) {
                joinedUrl = joinedUrl + "&t=" + token;
            }
        }

        if (!joinedUrl.contains("&v=") && !joinedUrl.contains("?v=")) {
            joinedUrl = joinedUrl + "&v=" + AppInfo.getInstance().getVersionName();
        }

        return joinedUrl;
    }

    /**
     * True only for the app's own web pages (the scheme and host of URLConfig.WEB_URL), the only
     * pages that get the token or device permissions.
     */
    public static boolean isAppWebUrl(String target) {
        // Scheme and host are compared without regard to case. A relative or host-less target has
        // a null host, and equalsIgnoreCase(null) yields false, so it gets no token.
        Uri base = Uri.parse(URLConfig.WEB_URL);
        Uri uri = Uri.parse(target);
        String baseHost = base.getHost();
        String baseScheme = base.getScheme();
        return baseHost != null && baseHost.equalsIgnoreCase(uri.getHost())
                && baseScheme != null && baseScheme.equalsIgnoreCase(uri.getScheme());
    }

    /**
     * Launch helpers that set the "ad", "type" and "url" extras read by initView and onNewIntent.
     * Overloads without a type leave it to default to 0.
     */
    public static void start(Context context, OpenScreenBean adBean) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("ad", adBean);
        context.startActivity(starter);
    }

    public static void start(Context context, int type, String url, OpenScreenBean adBean) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("type", type);
        starter.putExtra("url", url);
        starter.putExtra("ad", adBean);
        context.startActivity(starter);
    }

    public static void start(Context context, int type, String url) {
        start(context, type, url, null);
    }

    public static void start(Context context, String url, OpenScreenBean adBean) {
        Intent starter = new Intent(context, MainActivity.class);
        starter.putExtra("url", url);
        starter.putExtra("ad", adBean);
        context.startActivity(starter);
    }

    public static void start(Context context, String url) {
        start(context, url, null);
    }

    /**
     * Stores pickType for onActivityResultAboveL. The popup is created once, then retargeted with
     * the new type and limit, and its listener is replaced each call so the latest request is the
     * one answered.
     */
    private void showPicturePop(String type, int maxSelect) {
        pickType = type;
        if (mPicturePop == null) {
            mPicturePop = new PicturePop(MainActivity.this, type, maxSelect);
        } else {
            mPicturePop.changeTypeAndMaxSelect(type, maxSelect);
        }
        mPicturePop.setPicturePopListener(new PicturePop.PicturePopListener() {
            @Override
            public void onCallBack(boolean isOperation, String picture) {
                if (!isOperation) {
                    if (uploadMessageAboveL != null) {
                        uploadMessageAboveL.onReceiveValue(null);
                        uploadMessageAboveL = null;
                    } else if (uploadMessage != null) {
                        uploadMessage.onReceiveValue(null);
                        uploadMessage = null;
                    }
                } else if (!TextUtils.isEmpty(picture)) {
                    MainActivity.this.picture = picture;
                }

            }
        });
        mPicturePop.show();
    }

    /**
     * Stores the callback before anything else so every later path can answer it. It always
     * returns true, telling the WebView the app handles the chooser.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        uploadMessageAboveL = filePathCallback;

        // Both storage and camera must be granted. Denial or cancel toasts and answers the
        // callback with null, so the page's file input is released.
        if (!XPermissionUtils.hasGrantedPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {

            BaseDialogUtils.CommonDialog(MainActivity.this, R.string.permission_dialog_title, R.string.permission_camera_storage,
                    R.string.dialog_btn_agree, R.string.dialog_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            XPermissionUtils.requestPermissions(MainActivity.this, PermissionCode.EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                    new XPermissionUtils.OnPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            toFileChooser(webView, fileChooserParams);
                                        }

                                        @Override
                                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                            ToastUtil.showToast(MainActivity.this, "请手动打开存储和摄像头权限!");
                                            if (uploadMessageAboveL != null) {
                                                uploadMessageAboveL.onReceiveValue(null);
                                                uploadMessageAboveL = null;
                                            } else if (uploadMessage != null) {
                                                uploadMessage.onReceiveValue(null);
                                                uploadMessage = null;
                                            }
                                        }
                                    });
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ToastUtil.showToast(MainActivity.this, "请手动打开存储和摄像头权限!");
                            if (uploadMessageAboveL != null) {
                                uploadMessageAboveL.onReceiveValue(null);
                                uploadMessageAboveL = null;
                            } else if (uploadMessage != null) {
                                uploadMessage.onReceiveValue(null);
                                uploadMessage = null;
                            }
                        }
                    }, Color.RED).show();

            return true;
        } else {
            toFileChooser(webView, fileChooserParams);
        }

        return true;
    }

    private void toFileChooser(WebView webView, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            int mode = fileChooserParams.getMode();//CHOOSER_MODE SINGLE是0 选择单图片 ，MULTIPLE 是1 多选
            final int maxSelect = mode == 0 ? 1 : 4;
            String url = webView.getUrl();

            if (!TextUtils.isEmpty(url) && url.contains("consign/consign")) {
                showPicturePop("image/*", maxSelect);
            } else {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (acceptTypes.length > 0 && !TextUtils.isEmpty(acceptTypes[0])) {
                    String acceptType = acceptTypes[0];
                    if ("image/*".equals(acceptType)) {
                        showPicturePop(acceptType, maxSelect);
                    } else if ("video/*".equals(acceptType)) {
                        showPicturePop(acceptType, 1);
                    } else {
                        // "*/*" and every other type open the system file chooser.
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        this.startActivityForResult(intent, 4);
                    }
                } else {
                    if (mode == 0) {
                        openImageChooserActivity(fileChooserParams);
                    } else if (mode == 1) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        this.startActivityForResult(intent, 4);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * Handles the page's WebView permission request. Without the app's camera permission, an
     * explanation dialog asks first. Denial or cancel toasts and steps the WebView back a page
     * instead of answering the request.
     */
    @Override
    public void customRequestPermission(PermissionRequest request) {
        if (!XPermissionUtils.hasGrantedPermission(MainActivity.this, Manifest.permission.CAMERA)) {
            BaseDialogUtils.CommonDialog(MainActivity.this, R.string.permission_dialog_title, R.string.permission_face_reg,
                    R.string.dialog_btn_agree, R.string.dialog_btn_cancel,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            XPermissionUtils.requestPermissions(MainActivity.this, PermissionCode.CAMERA,
                                    new String[]{Manifest.permission.CAMERA}, new XPermissionUtils.OnPermissionListener() {
                                        @Override
                                        public void onPermissionGranted() {
                                            toFaceReg(request);
                                        }

                                        @Override
                                        public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                            ToastUtil.showToast(MainActivity.this, "因权限申请被拒，功能无法正常运行");
                                            if (mWebView != null && mWebView.canGoBack()) {
                                                mWebView.goBack();
                                            }
                                        }
                                    });
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ToastUtil.showToast(MainActivity.this, "因权限申请被拒，功能无法正常运行");
                            if (mWebView != null && mWebView.canGoBack()) {
                                mWebView.goBack();
                            }
                        }
                    }, Color.RED).show();

        } else {
            toFaceReg(request);
        }

    }

    /**
     * Works only on API 23 and up. It grants every requested resource only when the request's
     * origin passes isTencentH5FaceVerify and denies other origins. A null request just steps the
     * WebView back.
     */
    private void toFaceReg(PermissionRequest request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (request != null && request.getOrigin() != null) {
                if (WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(request.getOrigin().toString())) {
                    try {
                        request.grant(request.getResources());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                } else {
                    request.deny();
                }
            } else if (request == null) {
                Log.d("request_permission", "enterTrtcFaceVerify request==null");
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        }
    }

    /**
     * A system image picker whose result returns under FILE_CHOOSER_RESULT_CODE, from where array
     * results go to cropping.
     */
    private void openImageChooserActivity(WebChromeClient.FileChooserParams fileChooserParams) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    /**
     * Further request codes compared in onActivityResult; each is distinct from 4, 10000 and
     * 10001.
     */
    public static final int REQUEST_SELECT_FILE = 1;
    public static final int REQUEST_SELECT_CAMERA = 3;
    public static final int REQUEST_CODE_CHOOSE = 2005;

    /**
     * Builds a Uri[] for the array callback. Code 1 reads the Matisse list, and other codes read
     * ClipData for multi-selection, where a non-null data string replaces it with one item.
     * Example: three clip items and no data string give three Uris. Images then go to
     * CropActivity, and anything else answers the callback directly.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        Uri[] results = null;
        if (resultCode == RESULT_OK && intent != null) {
            if (requestCode == REQUEST_SELECT_FILE) {
                List<Uri> uriList = Matisse.obtainResult(intent);
                results = new Uri[uriList.size()];
                for (int i = 0; i < uriList.size(); i++) {
                    Uri uri = uriList.get(i);
                    results[i] = uri;
                }
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // Request code 4 (the */* chooser, the video recorder) and a gallery video hand their
        // result straight back; the crop screen takes pictures only.
        if (results != null && results.length > 0 && requestCode != 4
                && !(requestCode == REQUEST_SELECT_FILE && "video/*".equals(pickType))) {
            cropPic(results);
        } else {
            uploadMessageAboveL.onReceiveValue(results);
            uploadMessageAboveL = null;
        }
    }


    @Override
    public void onReceivedTitle(WebView webView, String title) {
    }

    /**
     * Notifies the ad manager that the page loaded, does the one-time history clear a type-3
     * intent requested, then sets isPageFinished before sending notification state so onResume and
     * showAD see the page as ready.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (adManager != null) {
            adManager.webLoadSuccess();
        }
        if (isNeedClear) {
            view.clearHistory();
            isNeedClear = false;
        }

        isPageFinished = true;
        notifyStateChange();
        LogUtil.e("isPageFinished = " + isPageFinished + "  url = " + url);
    }

    /**
     * Resets the flag at each navigation, so showAD waits and onResume skips the JavaScript call
     * until the new page finishes.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        isPageFinished = false;
        LogUtil.e("onPageStarted = " + isPageFinished);
    }

    /**
     * Sends all Uris and the shared size limit to CropActivity under 10001, so the cropped result
     * lands in the IMAGE_CROP_RESULT_CODE branch.
     */
    private void cropPic(Uri[] uris) {
        CropActivity.crop(this, uris, imageUploadMaxSize, IMAGE_CROP_RESULT_CODE);
    }

    /**
     * 显示广告
     */
    public void showAD(String url) {
        // When a page is finished, stops it and loads the ad URL. Otherwise it retries every 200
        // ms, reading adManager.getADUrl() each time rather than the original argument, and stops
        // once the activity is destroyed. Example: a page that finishes 450 ms after the call gets
        // the ad on the third retry, about 600 ms in.
        if (isPageFinished) {
            mWebView.stopLoading();
            mWebView.loadUrl(url);
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDestroyed() && mWebView != null) {
                        showAD(adManager.getADUrl());
                    }
                }
            }, 200);
        }
    }
}
