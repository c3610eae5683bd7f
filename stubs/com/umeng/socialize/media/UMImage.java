/* Stand-in for the Umeng share SDK's image (an address or data text; see com.umeng.socialize.ShareAction). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage extends BaseMediaObject {
    public UMImage(Context context, String image) {
        super(image);
    }
}
