/* Stand-in for the carrier one-key sign-in SDK's pre-login callback (see com.rich.oauth.core.RichAuth). */
package com.rich.oauth.callback;

public interface PreLoginCallback {
    void onPreLoginSuccess();

    void onPreLoginFailure(String msg);
}
