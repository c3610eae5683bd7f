/*
 * Saves bitmaps to storage and the media gallery, and builds bitmaps from views and from base64
 * data strings. The two-argument savePic picks a base directory with getRealPath, adds a folder
 * named after the app and a timestamp file name, and hands off to the four-argument savePic. That
 * method writes the file, registers it with MediaStore and broadcasts a media scan. Callers get
 * the saved path, or an empty string on failure.
 */
package com.zendedor.tweb.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zendedor.tweb.info.AppInfo;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils {

    /**
     * 保存图片到相册
     */
    public static String savePic(Context context, Bitmap b, String path, String strFileName) {
        // Stays empty unless every step outside the MediaStore insert succeeds, so an empty return
        // signals failure.
        String savedPath = "";
        BufferedOutputStream bos = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            File myCaptureFile = new File(path, strFileName);
            if (!myCaptureFile.exists()) {
                myCaptureFile.createNewFile();
            }

            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            b.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            try {
                // insertImage adds the file to the gallery; its failure is caught on its own, so
                // the scan broadcast and the returned path still go ahead.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), myCaptureFile.getAbsolutePath(),
                        strFileName, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            //保存图片后发送广播通知更新数据库
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//默认
                uri = FileProvider.getUriForFile(context, "com.zendedor.tweb.fileProvider", myCaptureFile);
            } else {//小于7.0
                uri = Uri.fromFile(myCaptureFile);
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            savedPath = myCaptureFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the stream even when compress or the broadcast throws.
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return savedPath;
    }

    public static Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view report its desired size, but no layout is run,
        // so the cache is drawn at the view's current size. The returned bitmap belongs to the
        // view's drawing cache.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        return bitmap;
    }

    public static String getRealPath(Context context) {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage the app cache directory is used. From Android Q the
        // app-specific external directory replaces the shared storage root.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {  //检测sd是否可用
            return context.getCacheDir().getPath();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return context.getExternalFilesDir(null).getAbsolutePath();
            } else {
                return Environment.getExternalStorageDirectory().getAbsolutePath();// 获取sdcard根目录
            }

        }
    }

    public static String savePic(Context context, Bitmap bmp) {
        //保存的路径
        String path = getRealPath(context) + "/" + AppInfo.getInstance().getAppName() + "/";
        // The millisecond timestamp is the file name, so two saves in the same millisecond write
        // to the same file.
        String strFileName = System.currentTimeMillis() + ".png";
        return savePic(context, bmp, path, strFileName);
    }

    public static Bitmap dataToBitmap(String data) {
        //将Base64位转换为Bitmap
        String[] imgdata = data.split(",");   //注意按逗号分隔
        // Only the part after the first comma is decoded, as in "data:image/png;base64,....".
        // Input without a comma throws ArrayIndexOutOfBoundsException, and bytes that are not an
        // image give a null bitmap.
        byte[] b = Base64.decode(imgdata[1], Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
