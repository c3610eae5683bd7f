/* Stand-in for the Umeng share SDK's result hub (see ShareAction): reports how the share screen ended. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private ShareAction pending;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    void setPending(ShareAction action) {
        pending = action;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != ShareAction.REQUEST_SHARE || pending == null) {
            return;
        }
        ShareAction action = pending;
        pending = null;
        action.finished(resultCode == Activity.RESULT_OK);
    }
}
