/*
 * Stand-in for the Umeng link SDK (com.umeng.umlink), which no registry serves. handleUMLinkURI
 * parses the link it is given and reports its path and query parameters; there is no install
 * attribution service here, so getInstallParams reports empty parameters.
 */
package com.umeng.umlink;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;

public class MobclickLink {

    public static void handleUMLinkURI(Context context, Uri uri, UMLinkListener listener) {
        if (uri == null || listener == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (UnsupportedOperationException e) {
            listener.onError("not a hierarchical link: " + uri);
            return;
        }
        listener.onLink(uri.getPath() == null ? "" : uri.getPath(), params);
    }

    public static void getInstallParams(Context context, UMLinkListener listener) {
        if (listener != null) {
            listener.onInstall(new HashMap<>(), Uri.EMPTY);
        }
    }
}
