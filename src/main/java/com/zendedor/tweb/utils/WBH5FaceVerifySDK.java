package com.zendedor.tweb.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Web view settings that Tencent's H5 face verification needs, and the check for its origin.
 */
public class WBH5FaceVerifySDK {
    private static final String[] FACE_VERIFY_HOSTS = {"kyc.qcloud.com", "miniprogram-kyc.tencentcloudapi.com"};
    private static final WBH5FaceVerifySDK instance = new WBH5FaceVerifySDK();

    public static WBH5FaceVerifySDK getInstance() {
        return instance;
    }

    public void setWebViewSettings(WebView webView, Context context) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
    }

    /** True when the page asking for the camera is on a face-verification host. */
    public boolean isTencentH5FaceVerify(String origin) {
        if (origin == null) {
            return false;
        }
        String host = Uri.parse(origin).getHost();
        if (host == null) {
            return false;
        }
        for (String h : FACE_VERIFY_HOSTS) {
            if (host.equals(h) || host.endsWith("." + h)) {
                return true;
            }
        }
        return false;
    }
}
