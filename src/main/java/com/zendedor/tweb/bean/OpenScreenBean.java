/*
 * Parcelable description of a startup ad: media URLs, a click-through URL, a type that marks video
 * ads, a countdown and the media's pixel size. Instances are written to and read from a Parcel
 * field by field.
 */
package com.zendedor.tweb.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class OpenScreenBean implements Parcelable {

    public String videoUrl;

    public String pictureUrl;

    public String position;

    public String jumpUrl;

    public String type;


    /**
     * 此单位为s
     */
    public int countDown;

    public int width;
    public int height;

    public OpenScreenBean() {

    }

    /**
     * Reads in the exact order writeToParcel writes: five strings, then width, height and
     * countDown. Changing one side without the other shifts every later value.
     */
    public OpenScreenBean(Parcel in) {
        videoUrl = in.readString();
        pictureUrl = in.readString();
        position = in.readString();
        jumpUrl = in.readString();
        type = in.readString();
        width = in.readInt();
        height = in.readInt();
        countDown = in.readInt();
    }

    public static final Creator<OpenScreenBean> CREATOR = new Creator<OpenScreenBean>() {
        @Override
        public OpenScreenBean createFromParcel(Parcel in) {
            return new OpenScreenBean(in);
        }

        @Override
        public OpenScreenBean[] newArray(int size) {
            return new OpenScreenBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * True only when type is exactly "video"; null, empty or any other value means a picture ad.
     */
    public boolean isVideo(){
        return !TextUtils.isEmpty(type) && type.equals("video");
    }

    public String getVideoName() {
        if (!TextUtils.isEmpty(videoUrl)) {
            int firstIndex = videoUrl.lastIndexOf("/");
            String fileName = videoUrl.substring(firstIndex, videoUrl.length());
            return fileName;
        } else {
            return "";
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(pictureUrl);
        dest.writeString(position);
        dest.writeString(jumpUrl);
        dest.writeString(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(countDown);
    }
}
