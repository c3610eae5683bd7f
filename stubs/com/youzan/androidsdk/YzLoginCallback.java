/* Stand-in for the YouZan shop SDK's login callback (see YouzanSDK). */
package com.youzan.androidsdk;

public interface YzLoginCallback {
    void onSuccess(YouzanToken token);

    void onFail(String msg);
}
