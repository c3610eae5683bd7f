/*
 * Stand-in for the cloud customer-service SDK (com.sdk.xmwebviewsdk), a chat host that no registry
 * serves. initCloudUrl composes the chat page address from its arguments.
 */
package com.sdk.xmwebviewsdk.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.sdk.xmwebviewsdk.interf.HttpResponseCallBack;

import java.util.Map;

public class CommonUtils {
    /** Base of the chat pages. */
    public static String CLOUD_URL = "https://kefu.cloud.example/chat";

    public static void initCloudUrl(int type, String accountId, String chatId, Map<String, String> params,
                                    HttpResponseCallBack<String> callBack) {
        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(chatId)) {
            callBack.onFailUre("accountId and chatId are required");
            return;
        }
        Uri.Builder builder = Uri.parse(CLOUD_URL).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("accountId", accountId)
                .appendQueryParameter("chatId", chatId);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                builder.appendQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue().trim());
            }
        }
        callBack.onSuccess(builder.build().toString());
    }
}
