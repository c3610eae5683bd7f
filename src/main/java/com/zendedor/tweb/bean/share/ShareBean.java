/*
 * Share request made of an action and its content; isToFriendCircle is true only for action
 * "ToShareMoment".
 */
package com.zendedor.tweb.bean.share;

import android.text.TextUtils;

public class ShareBean {

    public String action;

    public ShareContentBean data;

    public boolean isToFriendCircle() {
        return !TextUtils.isEmpty(action) && action.equals("ToShareMoment");
    }
}
