/* Stand-in for the Umeng share SDK's mini program (see com.umeng.socialize.ShareAction). */
package com.umeng.socialize.media;

/**
 * The share text ends with a line "userName:path" only when a user name is set.
 */
public class UMMin extends BaseMediaObject {
    private String path;
    private String userName;

    public UMMin(String url) {
        super(url);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toShareText() {
        return super.toShareText() + (userName == null ? "" : "\n" + userName + ":" + (path == null ? "" : path));
    }
}
