/* Stand-in for a YouZan shop SDK event (see com.youzan.androidsdkx5.YouzanBrowser.subscribe); the stand-in never fires it. */
package com.youzan.androidsdk.event;

public abstract class AbsCheckAuthMobileEvent extends Event {
}
