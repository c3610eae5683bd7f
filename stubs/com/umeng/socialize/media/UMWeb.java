/* Stand-in for the Umeng share SDK's media of this kind (see com.umeng.socialize.ShareAction). */
package com.umeng.socialize.media;

public class UMWeb extends BaseMediaObject {
    public UMWeb(String url) {
        super(url);
    }
}
