/*
 * Downloads an APK over HttpURLConnection into a version-named file in a storage directory and
 * reports whole-percent progress to a DownloadListener. downloadApk returns true on success.
 * getApkPath gives the path only after a download attempt has built it. If a file already exists
 * with exactly the length the server reports, nothing is fetched and 100 is published. Any
 * exception makes the result false.
 */
package com.zendedor.tweb.update;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.info.AppInfo;
import com.zendedor.tweb.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkTool {
    /**
     * Built once when the class loads, using the main context. For example, with external storage
     * mounted on Android 10+ it is <external files dir>/<app name>/apk/.
     */
    public static String PATH = getRealPath(DongHeApplication.getInstance().getMainContext()) + File.separator
            + AppInfo.getInstance().getAppName() + File.separator + "apk" + File.separator;
    /**
     * Stays empty if versionCode is null, because replace throws before the assignment; callers
     * check for emptiness.
     */
    private String APK_UPGRADE = "";
    /**
     * Starts at 0, so a first chunk that rounds to 0% is not published; it is kept across calls on
     * the same instance.
     */
    private int lastProgress;
    private long apkLastSize;
    private static final String SUFFIX = ".apk";


    boolean downloadApk(final DownloadListener downloadListener, final String apkUrl, final String versionCode) {
        return startDownLoad(downloadListener, apkUrl, versionCode);

    }

    /**
     * 启动下载APK
     */
    private boolean startDownLoad(DownloadListener downloadListener, String apkUrl, String versionCode) {
        boolean result = false;
        try {
            // Example: versionCode "1.2.3" gives PATH + "DongHe_1_2_3.apk".
            APK_UPGRADE = PATH + "DongHe_" + versionCode.replace(".","_") + SUFFIX;
            URL url = new URL(apkUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(25000);
            conn.setReadTimeout(25000);
            File apkFile = new File(APK_UPGRADE);
            if (!apkFile.getParentFile().exists()) {
                apkFile.getParentFile().mkdirs();
            }
            LogUtil.i("apkFile = " + apkFile.getPath());
            // -1 when the server sends no length.
            int total = conn.getContentLength();
            if (downloadListener != null) {
                downloadListener.getMax(total);
            }
            if (apkFile.exists()) {
                apkLastSize = getFileSize(apkFile);
                LogUtil.e("apkLastSize = " + apkLastSize + " total  = " + total);
                // Skips only when the length is known and equal. Any other existing file is
                // rewritten from the start, because FileOutputStream without append truncates it.
                if (total != -1 && apkLastSize == total) {
                    result = true;
                    if (downloadListener != null) {
                        downloadListener.IPublishProgress(100);
                    }
                    return result;
                }
            }
            conn.connect();
            // Both 200 and 206 count as success, and in either case the body is written from the
            // start of the file.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                    || conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                FileOutputStream os = new FileOutputStream(apkFile);
                InputStream is = conn.getInputStream();
                byte[] buf = new byte[1024];
                int len = -1;
                // 当前完成量，total完成量
                int currentProgress = 0;
                long totalProgress = 0;
                while ((len = is.read(buf)) != -1) {
                    os.write(buf, 0, len);
                    totalProgress += len;
                    // Example: with total 2,000,000, after 500,000 bytes this gives 25. With total
                    // -1 the value comes out negative.
                    currentProgress = (int) (((float) totalProgress / total) * 100);
                    // Publishes only when the whole-percent value changes, so there is roughly one
                    // callback per percent.
                    if (lastProgress != currentProgress) {
                        if (downloadListener != null) {
                            downloadListener.IPublishProgress(currentProgress);
                        }
                    }
                    lastProgress = currentProgress;
                }
                os.flush();
                os.close();
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private long getFileSize(File file) {
        int size = -1;
        try {
            FileInputStream fis = new FileInputStream(file);
            // available() on a fresh FileInputStream is used as the file length. The method
            // returns -1 on error, which never equals a known total.
            size = fis.available();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    String getApkPath() {
        return APK_UPGRADE;
    }

    /**
     * Uses external storage when it is mounted: the app-specific external directory on Android
     * 10+, and the shared external root before that. Otherwise it uses the internal cache
     * directory.
     */
    public static String getRealPath(Context context) {
        //优先存外部存储
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return context.getExternalFilesDir(null).getAbsolutePath();
            }
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            //其次选取内存空间存储
            return context.getCacheDir().getPath();
        }
    }

}
