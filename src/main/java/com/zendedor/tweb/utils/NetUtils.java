package com.zendedor.tweb.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.newhttp.NetWorkUtil;

/**
 * Network state for the update download and the device report.
 */
public class NetUtils {

    public static boolean isNetWorkAvailable(Context context) {
        return NetWorkUtil.isNetAvailable(context);
    }

    /** "WIFI", "MOBILE" or "NONE". */
    public static String getNetworkType() {
        Context context = DongHeApplication.getInstance();
        if (!NetWorkUtil.isNetAvailable(context)) {
            return "NONE";
        }
        return NetWorkUtil.isWiFiConnect(context) ? "WIFI" : "MOBILE";
    }

    /** The SIM operator's name, or "" without a SIM. */
    public static String getCurrentCarrierType() {
        TelephonyManager tm = (TelephonyManager) DongHeApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return TextUtils.isEmpty(name) ? "" : name;
    }
}
