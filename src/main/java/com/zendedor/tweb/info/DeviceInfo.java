/*
 * Supplies device identity and environment strings, caching most of them in fields of a lazily
 * created instance. The identifier getter first reads a value saved under "imei" in the
 * SpHelperUtil store. If none is saved, it uses the stored OAID on Android 10 and later, or the
 * telephony device id before that, and saves any non-empty result back. Network type and carrier
 * are fetched fresh on every call.
 */
package com.zendedor.tweb.info;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.utils.NetUtils;
import com.zendedor.tweb.utils.sp.SpHelperUtil;

/**
 * 获取设备信息
 */

public class DeviceInfo {

    private static DeviceInfo deviceInfo;


    private String deviceImei;
    private String deviceModel;
    private String deviceNetwork;
    private String deviceIsp;
    private String deviceOs;
    private String deviceOaid;
    private String deviceVaid;
    private String deviceAaid;
    private String phone;


    private Uri SMS_INBOX = Uri.parse("content://sms/");

    public static DeviceInfo getInstance() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    public void init() {
    }


    public String getDeviceImei() {
        if (TextUtils.isEmpty(deviceImei)) {
            try {
                String imei = SpHelperUtil.getInstance(DongHeApplication.getInstance()).get("imei", "");
                if (TextUtils.isEmpty(imei)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // From Android 10 ordinary apps cannot read the telephony device id, so
                        // the OAID read from the store is used in its place.
                        deviceImei = getInstance().getDeviceOaid();
                    } else {
                        TelephonyManager tm = (TelephonyManager) DongHeApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                        deviceImei = tm.getDeviceId();
                    }
                } else {
                    deviceImei = imei;
                }
                // Only non-empty ids are persisted. A null result becomes "" so callers never
                // receive null, and because an empty value re-triggers the lookup, the next call
                // tries again.
                if (!TextUtils.isEmpty(deviceImei)) {
                    SpHelperUtil.getInstance(DongHeApplication.getInstance()).put("imei", deviceImei);
                } else {
                    deviceImei = "";
                }
            } catch (Exception e) {
                // A SecurityException from getDeviceId without the phone-state permission ends up
                // here and also yields "".
                e.printStackTrace();
                deviceImei = "";
            }
        }
        return deviceImei;
    }

    public String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            // Joins manufacturer and model with the literal separator "/!/"; for example, maker
            // "Acme" and model "X1" give "Acme/!/X1".
            deviceModel = Build.MANUFACTURER + "/!/" + Build.MODEL;
        }
        return deviceModel;
    }

    public String getDeviceNetwork() {
        return NetUtils.getNetworkType();
    }

    public String getDeviceIsp() {
        return NetUtils.getCurrentCarrierType();
    }

    public String getDeviceOs() {
        if (TextUtils.isEmpty(deviceOs)) {
            deviceOs = Build.VERSION.RELEASE;
        }
        return deviceOs;
    }

    public String getDeviceOaid() {
        if (TextUtils.isEmpty(deviceOaid)) {
            // Gives "" when nothing was stored under "OAID". An empty value is re-read on each
            // call, and the VAID and AAID getters below behave the same way with their own keys.
            deviceOaid = SpHelperUtil.getInstance(DongHeApplication.getInstance()).get("OAID", "");
        }
        return deviceOaid;
    }

    public String getDeviceVaid() {
        if (TextUtils.isEmpty(deviceVaid)) {
            deviceVaid = SpHelperUtil.getInstance(DongHeApplication.getInstance()).get("VAID", "");
        }
        return deviceVaid;
    }

    public String getDeviceAaid() {
        if (TextUtils.isEmpty(deviceAaid)) {
            deviceAaid = SpHelperUtil.getInstance(DongHeApplication.getInstance()).get("AAID", "");
        }
        return deviceAaid;
    }

    public String getPhone() {
        return phone;
    }
}
