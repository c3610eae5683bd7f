package com.zendedor.tweb.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zendedor.tweb.MainActivity;

import java.io.File;

/**
 * Starts the system camera and video recorder for the page's file input, and the live room of the
 * short-video app.
 */
public class IntentUtils {
    public static final int REQUEST_RECORD_VIDEO = 4;

    /**
     * Opens the camera with a file of the app's cache as output (request code
     * MainActivity.REQUEST_SELECT_CAMERA) and returns that file's content Uri as a string.
     */
    public static String takeCamera(Activity activity) {
        File dir = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(), "camera");
        dir.mkdirs();
        File photo = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, MainActivity.REQUEST_SELECT_CAMERA);
        return uri.toString();
    }

    /** Opens the video recorder; the recording's Uri comes back under request code 4. */
    public static void recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
        activity.startActivityForResult(intent, REQUEST_RECORD_VIDEO);
    }

    /** Opens the live room in the first short-video app that is installed, else its web page. */
    public static void jumpToRoom(String appUrl, String wapUrl, Activity activity) {
        for (String app : new String[]{MyConstants.PACK_DOUYIN, MyConstants.PACK_DOUYIN_QUICK, MyConstants.PACK_DOUYIN_FIRE}) {
            if (IsInstallApp.isInstalled(activity, app)) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)).setPackage(app));
                return;
            }
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(wapUrl)));
    }
}
