/*
 * Runs an APK update download inside a started service. start() packs the update data and the
 * forced flag into an Intent. onStartCommand unpacks the data and launches a DownloadApkTask. On
 * Android O and later the service is started as a foreground service, so it must briefly post a
 * notification before the task begins. stopService() stops it by class.
 */
package com.zendedor.tweb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.zendedor.tweb.bean.UpdateBean;
import com.zendedor.tweb.info.AppInfo;
import com.zendedor.tweb.update.DownloadApkTask;
import com.zendedor.tweb.utils.LogUtil;

public class DongHeDownloadApkService extends Service {
    /**
     * Read once when the class loads, so AppInfo must already hold the app name by then.
     */
    private static final String CHANNEL_ID = AppInfo.getInstance().getAppName();
    private DownloadApkTask downloadApkTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void start(Context context, UpdateBean.DataBean dataBean,boolean isForced){
        Intent serviceIntent = new Intent(context, DongHeDownloadApkService.class);
        serviceIntent.putExtra("data",dataBean);
        serviceIntent.putExtra("isForced",isForced);
        // Since Android O, startForegroundService must be used for a background start, and the
        // service then has to call startForeground.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            serviceIntent.putExtra("startForeground",true);
            context.startForegroundService(serviceIntent);
        }else{
            context.startService(serviceIntent);
        }
    }

    public static void stopService(Context context){
        Intent serviceIntent = new Intent(context, DongHeDownloadApkService.class);
        context.stopService(serviceIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            // A null intent makes this throw; the catch below logs it and no download starts.
            UpdateBean.DataBean dataBean = (UpdateBean.DataBean) intent.getSerializableExtra("data");
            // start() sets this extra only on O and above, which is also where NotificationChannel
            // exists.
            if(intent.getBooleanExtra("startForeground",false)){

                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "donghe_main_service", NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);

                Notification.Builder builder = new Notification.Builder(this)
                        .setChannelId(CHANNEL_ID);
                Notification notification  = builder.getNotification();
                // stopForeground(true) right after startForeground removes the notification again,
                // and the download continues as a plain started service.
                startForeground(886, notification);
                stopForeground(true);
            }
            // Each start command builds a new task and replaces the reference to any earlier one.
            downloadApkTask = new DownloadApkTask(dataBean);
            downloadApkTask.execute();
            LogUtil.i("downloadApkTask not == null");
        }catch (Exception e){
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
