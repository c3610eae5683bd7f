/* Stand-in for the carrier one-key sign-in SDK's logger (see com.rich.oauth.core.RichAuth). */
package com.rich.oauth.util;

import android.util.Log;

public class RichLogUtil {
    public static void e(String msg) {
        Log.e("RichAuth", String.valueOf(msg));
    }
}
