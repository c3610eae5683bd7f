/* Stand-in for a YouZan shop SDK event (see com.youzan.androidsdkx5.YouzanBrowser.subscribe). */
package com.youzan.androidsdk.event;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

public abstract class AbsChooserEvent extends Event {
    public abstract void call(Context context, Intent intent, int requestCode) throws ActivityNotFoundException;
}
