/*
 * Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves. share() hands
 * the content to WeChat (chat or moments screen) with an Intent and reports onStart, then onResult
 * or onCancel as the share screen ends (through UMShareAPI.onActivityResult), or onError when
 * WeChat is not installed.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;

public class ShareAction {
    public static final int REQUEST_SHARE = 10103;
    static final String WECHAT_PACKAGE = "com.tencent.mm";
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
    private String text;
    private BaseMediaObject media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(BaseMediaObject media) {
        this.media = media;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) {
            listener.onStart(platform);
        }
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, new IllegalStateException("WeChat is not installed"));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, media != null ? media.toShareText() : text);
        if (media != null && media.getTitle() != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, media.getTitle());
        }
        // WeChat's share screens are opened directly by class name with plain text, where the
        // Umeng SDK shares through WeChat's own open SDK, which needs a WeChat app id set up
        // first.
        intent.setComponent(new ComponentName(WECHAT_PACKAGE, platform == SHARE_MEDIA.WEIXIN_CIRCLE
                ? "com.tencent.mm.ui.tools.ShareToTimeLineUI" : "com.tencent.mm.ui.tools.ShareImgUI"));
        UMShareAPI.get(activity).setPending(this);
        activity.startActivityForResult(intent, REQUEST_SHARE);
    }

    void finished(boolean ok) {
        if (listener == null) {
            return;
        }
        if (ok) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }
}
