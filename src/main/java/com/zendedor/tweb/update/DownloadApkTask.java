/*
 * Runs one APK download as an AsyncTask and shows its progress in an UpdateDownloadPop over the
 * main activity. onPreExecute shows the popup. doInBackground calls DownloadApkTool, which reports
 * back through the DownloadListener methods here, and publishProgress moves those values to the
 * popup on the UI thread. onPostExecute closes the popup. On success it opens the file with the
 * package installer and finishes the main activity; otherwise it shows an update-failed toast. The
 * main context is cast to Activity throughout.
 */
package com.zendedor.tweb.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zendedor.tweb.DongHeApplication;
import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.UpdateBean;
import com.zendedor.tweb.info.AppInfo;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.weight.pop.UpdateDownloadPop;

import java.io.File;

public class DownloadApkTask extends AsyncTask<Void, Integer, Boolean> implements DownloadListener {
    private String apkPath;
    private DownloadApkTool downloadApkUtils;
    private UpdateBean.DataBean dataBean;
    private UpdateDownloadPop downloadApkPop;

    public DownloadApkTask(UpdateBean.DataBean dataBean) {
        downloadApkUtils = new DownloadApkTool();
        // The field is always null inside the constructor, so every task gets its own new popup.
        if (downloadApkPop == null) {
            downloadApkPop = new UpdateDownloadPop((Activity) DongHeApplication.getInstance().getMainContext());
        }
        this.dataBean = dataBean;
        downloadApkPop.setData(dataBean);
    }

    public void showDownloadApkPop() {
        // post runs the show on the UI thread once the content view can take it; if the content
        // view is missing, no popup appears.
        final View rootView = ((Activity) DongHeApplication.getInstance().getMainContext()).getWindow().getDecorView().findViewById(android.R.id.content);
        if (rootView != null) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    downloadApkPop.showPopupWindow(rootView);
                }

            });
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showDownloadApkPop();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on a worker thread. Passing this as the listener lets the tool report progress
        // through IPublishProgress.
        return downloadApkUtils.downloadApk(this, dataBean.getDownloadUrl(), dataBean.getVersionNumber());
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (downloadApkPop != null) {
            downloadApkPop.setProgress(values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        try {
            // Read after the download, because the tool builds the version-specific path only
            // inside startDownLoad.
            apkPath = downloadApkUtils.getApkPath();
            // The progress popup closes whether the download worked or failed.
            if (downloadApkPop != null && downloadApkPop.isShowing()) {
                downloadApkPop.dismiss();
                downloadApkPop = null;
            }
            // apkPath stays empty when the tool failed before building the file name, so that case
            // also ends in the failure toast.
            if (result && !TextUtils.isEmpty(apkPath)) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 判读版本是否在7.0以上
                    Uri apkUri = FileProvider.getUriForFile(DongHeApplication.getInstance()
                            .getMainContext(), AppInfo.getInstance().getPackageName() + ".fileProvider", new File(apkPath));
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
                    i.setDataAndType(apkUri, "application/vnd.android.package-archive");
                } else {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                }
                // The installer is started first, and then the main activity is finished.
                DongHeApplication.getInstance().getMainContext().startActivity(i);
                ((Activity) DongHeApplication.getInstance().getMainContext()).finish();
            } else {
                ToastUtil.showToast(DongHeApplication.getInstance().getMainContext(), R.string.str_update_fail);
            }
        }catch (Throwable e){
            e.printStackTrace();
        }

    }

    @Override
    public void IPublishProgress(int progress) {
        // Bridges the tool's callback to publishProgress, which delivers the value to
        // onProgressUpdate on the UI thread.
        publishProgress(progress);
    }

    /**
     * The total is ignored because progress already arrives as a percentage.
     */
    @Override
    public void getMax(long total) {

    }
}
