/*
 * A WebChromeClient that forwards page titles and file-chooser requests to an optional listener.
 * It turns load progress into calls on an optional indicator. It decides WebView permission
 * requests by the origin of the requesting page.
 */
package com.zendedor.tweb.agentWebView;

import android.net.Uri;
import android.util.Log;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.utils.GsonUtil;
import com.zendedor.tweb.utils.LogUtil;
import com.zendedor.tweb.utils.WBH5FaceVerifySDK;

public class DefaultWebChromeClient extends WebChromeClient {
    private BaseIndicatorSpec indicatorSpec = null;
    private WebChromeClientListener mWebChromeClientListener;

    public DefaultWebChromeClient(BaseIndicatorSpec indicatorSpec, WebChromeClientListener webChromeClientListener) {
        this.indicatorSpec = indicatorSpec;
        this.mWebChromeClientListener = webChromeClientListener;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mWebChromeClientListener != null) {
            mWebChromeClientListener.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onProgressChanged(WebView webview, int newProgress) {
        super.onProgressChanged(webview, newProgress);
        if (this.indicatorSpec != null) {
            // 0 resets and 1 to 10 shows the indicator. 11 to 94 updates it, and any other value,
            // 95 and above or negative, sets the value and hides it. So 50 updates to 50, while
            // 100 updates to 100 and then hides.
            if (newProgress == 0) {
                this.indicatorSpec.reset();
            } else if (newProgress > 0 && newProgress <= 10) {
                this.indicatorSpec.show();
            } else if (newProgress > 10 && newProgress < 95) {
                this.indicatorSpec.setIndicatorProgress(newProgress);
            } else {
                this.indicatorSpec.setIndicatorProgress(newProgress);
                this.indicatorSpec.hide();
            }

        }
    }

    private ValueCallback<Uri> uploadMessage;

    private ValueCallback<Uri[]> uploadMessageAboveL;

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        LogUtil.e("onShowFileChooser " + fileChooserParams.getMode() + "  " + GsonUtil.getInstance().toJson(fileChooserParams.getAcceptTypes()) + "  " + fileChooserParams.getFilenameHint() + " " + fileChooserParams.getTitle() + " " + webView.getUrl());
        // When the listener returns true it has taken on calling filePathCallback. With no
        // listener, the default implementation declines the chooser.
        if (mWebChromeClientListener != null) {
            return mWebChromeClientListener.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // Origins that the face-verification SDK recognizes go to the listener, which asks for
        // camera access. With no listener, the request is neither granted nor denied.
        if (request != null && request.getOrigin() != null
                && WBH5FaceVerifySDK.getInstance().isTencentH5FaceVerify(request.getOrigin().toString())) {
            Log.e("request_permission", "onPermissionRequest 收到腾讯h5刷脸页面的相机授权");
            if (mWebChromeClientListener != null) {
                mWebChromeClientListener.customRequestPermission(request);
            }
        } else if (request != null && request.getOrigin() != null
                && MainActivity.isAppWebUrl(request.getOrigin().toString())) {
            // Origins accepted by MainActivity.isAppWebUrl get every resource they asked for.
            request.grant(request.getResources());
        } else if (request != null) {
            // Any other request, including one with no origin, is denied, and a null request is
            // ignored.
            request.deny();
        }
    }
}
