package com.zendedor.tweb;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.zendedor.tweb.http.HttpUtils;
import com.zendedor.tweb.http.Processor.HttpUrlConnectProcessor;
import com.zendedor.tweb.oaid.MiitHelperUtil;
import com.zendedor.tweb.wechat.WeChatInstance;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.commonsdk.UMConfigure;

/**
 * Holds the state the screens share. Third-party SDKs start only in initThirdPlatform, which
 * SplashActivity calls once the privacy agreement has been accepted.
 */
public class DongHeApplication extends Application {
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static DongHeApplication instance;

    /** Shop page to return to once the user has logged in; empty when none is pending. */
    public String jumpYouZanUrl = "";
    /** Set when a deep link opened a details page first, so back reloads the home page. */
    public boolean isFirstLoadDetails;
    /** Asks the next finished page load to clear the web history. */
    public boolean isClearHistory;
    private Context mainContext;

    public static DongHeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        HttpUtils.init(new HttpUrlConnectProcessor());
    }

    public Context getMainContext() {
        return mainContext;
    }

    public void setMainContext(Context mainContext) {
        this.mainContext = mainContext;
    }

    /** Starts the SDKs that may run only after the privacy agreement. */
    public void initThirdPlatform() {
        UMConfigure.init(this, UMENG_APP_KEY, "official", UMConfigure.DEVICE_TYPE_PHONE, "");
        WXAPIFactory.createWXAPI(this, WeChatInstance.WECHAT_APP_ID, false).registerApp(WeChatInstance.WECHAT_APP_ID);
        MiitHelperUtil.init(this);
    }

    public static boolean isApkInDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
