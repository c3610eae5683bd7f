/*
 * Answers connectivity questions from the ConnectivityManager's active network. No active network
 * counts as unavailable and as not on Wi-Fi.
 */
package com.zendedor.tweb.newhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final public class NetWorkUtil {
    private NetWorkUtil() {
    }

    private static NetworkInfo getNetInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns null when no network is active, which both public checks turn into false.
        return cm.getActiveNetworkInfo();
    }

    /**
     * 网络是否可用
     *
     * @return true:网络可用，false:网络不可用
     */
    public static boolean isNetAvailable(Context context) {
        NetworkInfo netInfo = getNetInfo(context);
        return netInfo != null && netInfo.isAvailable();
    }

    /**
     * wifi是否连接
     *
     * @return true:wifi已连接，false:wifi未连接
     */
    public static boolean isWiFiConnect(Context context) {
        NetworkInfo netInfo = getNetInfo(context);
        // Checks only the network type; availability and connection state are not tested.
        return netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
