/* Stand-in for a YouZan shop SDK event (see com.youzan.androidsdkx5.YouzanBrowser.subscribe). */
package com.youzan.androidsdk.event;

import android.content.Context;


public abstract class AbsAuthEvent extends Event {
    public abstract void call(Context context, boolean needLogin);
}
