package com.zendedor.tweb.bean.share;

import android.text.TextUtils;

/**
 * Which fields are filled depends on type, as listed below; fields of other types stay unset.
 */
public class ShareContentBean {


    /**
     * type : WXTextObject
     * text: ""
     * <p>
     * type : WXImageObject
     * imgDataHash: ""
     * imagePath: ""
     * imageData: ""
     * <p>
     * type : WXWebpageObject
     * title: ""
     * description: ""
     * imagePath: ""
     * webpageUrl: ""
     * thumbData: ""
     * <p>
     * type : WXVideoObject
     * title: ""
     * description: ""
     * imagePath: ""
     * videoUrl: ""
     * videoLowBandUrl: ""
     * <p>
     * type : WXMiniProgramObject
     * webpageUrl: ""
     * userName: ""
     * path: ""
     * title: ""
     * description: ""
     * imagePath: ""
     * withShareTicket: ""
     * miniprogramType: ""
     */

    public String type;
    public String text;


    public String imgDataHash;
    public String imagePath;
    public String imageData;

    public String title;
    public String description;
    public String webpageUrl;
    public String thumbData;

    public String videoUrl;
    public String videoLowBandUrl;

    public String userName;
    public String path;
    public String withShareTicket;

    public String miniprogramType;


    /**
     * Each check needs the exact, case-sensitive type string; a null, empty or unknown type
     * matches none of them.
     */
    public boolean isText() {
        return !TextUtils.isEmpty(type) && type.equals("WXTextObject");
    }

    public boolean isImage() {
        return !TextUtils.isEmpty(type) && type.equals("WXImageObject");
    }

    public boolean isVideo() {
        return !TextUtils.isEmpty(type) && type.equals("WXVideoObject");
    }

    public boolean isMiniProgram() {
        return !TextUtils.isEmpty(type) && type.equals("WXMiniProgramObject");
    }

    public boolean isWebPage() {
        return !TextUtils.isEmpty(type) && type.equals("WXWebpageObject");
    }
}
