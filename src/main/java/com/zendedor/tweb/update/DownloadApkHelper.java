/*
 * Starts an APK update only when the network is available. When it is not, it shows the
 * network-unavailable toast and returns. Otherwise it passes the update data and forced flag to
 * DongHeDownloadApkService.
 */
package com.zendedor.tweb.update;

import android.app.Activity;

import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.UpdateBean;
import com.zendedor.tweb.service.DongHeDownloadApkService;
import com.zendedor.tweb.utils.NetUtils;
import com.zendedor.tweb.utils.ToastUtil;

public class DownloadApkHelper {
    private static boolean isFrist = true;
    public static void updateApk(final Activity activity, final UpdateBean.DataBean dataBean, final boolean isForced){
        if(!NetUtils.isNetWorkAvailable(activity)){
            ToastUtil.showToast(activity,activity.getString(R.string.str_network_is_not_available));
            return;
        }
        DongHeDownloadApkService.start(activity,dataBean,isForced);
    }
}
