/*
 * Each check asks the package manager for one fixed package name. The shared isInstalled turns a
 * found entry into true and NameNotFoundException into false.
 */
package com.zendedor.tweb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the apps the pages hand over to (WeChat, Alipay, Taobao) are installed.
 */
public class IsInstallApp {

    public static boolean isWeixinAvilible(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    public static boolean checkAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isTaoBaoAvilible(Context context) {
        return isInstalled(context, "com.taobao.taobao");
    }

    /**
     * This is package-private so that other utilities in this package, such as IntentUtils when it
     * picks an app to hand a link to, can test any package name.
     */
    static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
