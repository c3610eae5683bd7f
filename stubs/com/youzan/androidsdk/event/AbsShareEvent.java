/* Stand-in for a YouZan shop SDK event (see com.youzan.androidsdkx5.YouzanBrowser.subscribe). */
package com.youzan.androidsdk.event;

import android.content.Context;

import com.youzan.androidsdk.model.goods.GoodsShareModel;

public abstract class AbsShareEvent extends Event {
    public abstract void call(Context context, GoodsShareModel data);
}
