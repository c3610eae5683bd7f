/*
 * Stand-in for the YouZan shop SDK (a shop host that is not rebuilt). It keeps the shop session
 * of this app: sync stores the token, yzlogin makes the session for a shop open id, userLogout
 * drops it and the shop's cookies.
 */
package com.youzan.androidsdk;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.smtt.sdk.CookieManager;

public class YouzanSDK {
    /** Cookie that carries the shop session of a logged-in user. */
    public static final String SESSION_COOKIE = "yz_open_id";
    private static YouzanToken session;

    public static void sync(Context context, YouzanToken token) {
        session = token;
    }

    public static void yzlogin(String openUserId, String avatar, String extra, String nickName, String gender,
                               YzLoginCallback callback) {
        if (TextUtils.isEmpty(openUserId)) {
            callback.onFail("openUserId is empty");
            return;
        }
        YouzanToken token = new YouzanToken();
        token.setCookieKey(SESSION_COOKIE);
        token.setCookieValue(openUserId);
        session = token;
        callback.onSuccess(token);
    }

    public static void userLogout(Context context) {
        session = null;
        CookieManager.getInstance().removeAllCookies(null);
    }

    /** The session last synced or logged in, or null after logout. */
    public static YouzanToken getSession() {
        return session;
    }
}
