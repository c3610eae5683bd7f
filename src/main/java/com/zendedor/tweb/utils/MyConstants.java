/*
 * Shared app constants: a login request code, an API version string and the package names of three
 * other apps.
 */
package com.zendedor.tweb.utils;

/**
 * 常量类：Constants 常量类即final变量
 **/
public interface MyConstants {
    int WXLOGIN_GUANLIAN = 502;//微信登陆登录标志
    String APIVERSION="3.3.0.33";

    /**抖音极速版包**/
    String PACK_DOUYIN_QUICK = "com.ss.android.ugc.aweme.lite";
    /**抖音包**/
    String PACK_DOUYIN = "com.ss.android.ugc.aweme";
    /**抖音火山包**/
    String PACK_DOUYIN_FIRE = "com.ss.android.ugc.live";
}
