/* Stand-in for the Matisse picker's MIME types (see Matisse). */
package com.zhihu.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * ofImage leaves out BMP, and ofVideo leaves out several formats that Matisse's sets include.
 */
public enum MimeType {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), WEBP("image/webp"),
    MPEG("video/mpeg"), MP4("video/mp4"), QUICKTIME("video/quicktime"), THREEGPP("video/3gpp");

    final String mime;

    MimeType(String mime) {
        this.mime = mime;
    }

    public static Set<MimeType> ofImage() {
        return EnumSet.of(JPEG, PNG, GIF, WEBP);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(MPEG, MP4, QUICKTIME, THREEGPP);
    }
}
