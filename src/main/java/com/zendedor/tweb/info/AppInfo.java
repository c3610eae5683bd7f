/*
 * Reads this app's own package metadata and builds a JSON list of selected installed packages,
 * through one lazily created shared instance. The constructor takes the application context,
 * package manager and PackageInfo once. Each getter returns its cached field, and if that field is
 * still zero or empty it retries from the stored PackageInfo. getPackList scans the installed
 * packages on first use and caches the JSON it builds. Exceptions in the constructor or the scan
 * are printed and leave the fields at their defaults.
 */
package com.zendedor.tweb.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.utils.GsonUtil;

import java.util.ArrayList;
import java.util.List;

public class AppInfo {
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile AppInfo appInfo;

    private long versionCode;
    /**
     * 版本的名称
     */
    private String versionName = "";
    /**
     * app名字
     */
    private String appName = "";
    /**
     * 包路径
     */
    private String packageName = "";
    /**
     * 包信息
     */
    private PackageInfo packageInfo;
    private PackageManager packageManager;
    private int targetSdkVerion;//应用适配版本号
    private String packList;


    /**
     * Any exception here, such as the package lookup failing, is swallowed. That leaves
     * versionCode at 0, the names empty and packageInfo possibly null, so the getters below retry
     * or return those defaults.
     */
    public AppInfo() {
        try {
            Context context = DongHeApplication.getInstance();
            packageManager = context.getPackageManager();
            appName = getApplicationName(context);
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AppInfo getInstance() {
        if (appInfo == null) {
            synchronized (AppInfo.class) {
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
            }
        }
        return appInfo;
    }

    public long getVersionCode() {
        // Zero means "not loaded". The refill only works if the constructor got as far as storing
        // packageInfo; the int versionCode is widened to long.
        if (versionCode == 0) {
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        }
        return versionCode;
    }

    public String getVersionName() {
        if (TextUtils.isEmpty(versionName)) {
            if (packageInfo != null) {
                versionName = packageInfo.versionName;
            }
        }
        return versionName;
    }

    public String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            appName = getApplicationName(DongHeApplication.getInstance());
        }
        return appName;
    }

    public String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            if (packageInfo != null) {
                packageName = packageInfo.packageName;
            }
        }
        return packageName;
    }


    public int getTargetSdkVerion() {
        if (targetSdkVerion == 0) {
            if (packageInfo != null) {
                targetSdkVerion = packageInfo.applicationInfo.targetSdkVersion;
            }
        }
        return targetSdkVerion;
    }


    /**
     * Uses the label resource when labelRes is non-zero, otherwise the plain label text. A zero id
     * with a null nonLocalizedLabel would throw NullPointerException here.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }


    public String getPackList() {
        try {
            // A null or empty cache triggers a fresh scan. If none of the listed packages is
            // installed, packList stays null and every call scans again.
            if (TextUtils.isEmpty(packList)) {
                if (packageManager == null) {
                    Context context = DongHeApplication.getInstance();
                    packageManager = context.getPackageManager();
                }

                List<String> list = new ArrayList<>();

                int packageflag = 0;

                // From API 24 the flag also includes packages that were uninstalled but kept their
                // data; on older versions flag 0 lists installed packages only.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    packageflag = PackageManager.MATCH_UNINSTALLED_PACKAGES;
                }


                List<PackageInfo> packages = packageManager.getInstalledPackages(packageflag);
                for (PackageInfo packageInfo : packages) {
                    String s = packageInfo.packageName;
                    // Keeps only names equal to one of ten fixed package identifiers, so the list
                    // holds at most ten entries.
                    if ((s.equals("com.tencent.mm")  //微信
                            || s.equals("com.eg.android.AlipayGphone")  //支付宝
                            || s.equals("com.ss.android.ugc.aweme")  //抖音
                            || s.equals("com.sankuai.meituan")  //美团
                            || s.equals("com.sankuai.meituan.takeoutnew")  //美团外卖
                            || s.equals("me.ele")  //饿了么
                            || s.equals("com.taobao.taobao")  //淘宝
                            || s.equals("com.tmall.wireless")  //天猫

                            || s.equals("com.jingdong.app.mall") //京东
                            || s.equals("com.xunmeng.pinduoduo") //拼多多
                    )) {
                        list.add(s);
                    }
                }
                if (list.size() > 0) {
                    // Serialized as a JSON array of strings; for example, two matches give
                    // ["a","b"].
                    packList = GsonUtil.getInstance().toJson(list);
                }

            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return packList;
    }


}
