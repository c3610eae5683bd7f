/*
 * Shows a startup ad over MainActivity's own views, either a picture or a cached video, and
 * decides when control passes to the main page. init binds the views and picks a path. Pictures
 * load through Glide. Videos play the file named in the "ad" preferences, and a newer file
 * downloads in the background for the next launch. A one-second Timer counts seconds down on the
 * UI thread. Timeout, a skip tap, errors or an already loaded web page end the ad through
 * hideSelf, which notifies the listener. The activity must forward onPause, onResume, onDestroy
 * and webLoadSuccess.
 */
package com.zendedor.tweb.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.OpenScreenBean;
import com.zendedor.tweb.http.net.DownloadUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class ADManager {

    /**
     * onADFinished fires on every hideSelf call. toADUrl receives the jump URL when the picture is
     * tapped.
     */
    public interface ADFinishListener {
        void onADFinished();
        void toADUrl(String adUrl);
    }

    /**
     * One Timer serves every countdown. startTimer schedules nothing while timerTask is non-null,
     * and only onPause sets it back to null.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    private MainActivity activity;
    private ImageView imvSplash;
    private TextView tvTimer;
    private VideoView videoView;
    private OpenScreenBean openScreenBean;
    private ADFinishListener mADListener;

    /**
     * Remaining seconds, seeded from countDown and decremented once per tick. It is never reset,
     * so a paused and resumed countdown continues where it stopped.
     */
    private int seconds;

    private String adVideoPath;


    /**
     * Kept in a field so the download handler can read the file name once the transfer ends.
     */
    private DownloadUtils downloadUtils;

    /**
     * A null bean leaves seconds at 0 and makes init end the ad at once.
     */
    public ADManager(OpenScreenBean bean, ADFinishListener listener) {
        mADListener = listener;

        openScreenBean = bean;

        if (bean != null) {
            seconds = bean.countDown;
        }
    }

    /**
     * Must run before onPause, onResume, onBack or webLoadSuccess, since those use the views
     * looked up here.
     */
    public void init(MainActivity mainActivity) {
        activity = mainActivity;
        imvSplash = mainActivity.findViewById(R.id.imv_splash);
        imvSplash.setOnClickListener(view -> {
            // A tap on the picture only counts when there is a jump URL. It hands the URL to the
            // listener and ends the ad.
            if (!TextUtils.isEmpty(openScreenBean.jumpUrl)) {

                if (mADListener != null) {
                    mADListener.toADUrl(openScreenBean.jumpUrl);
                }
                hideSelf();
            }
        });
        tvTimer = mainActivity.findViewById(R.id.tv_timer);
        // Tapping the countdown text skips the ad.
        tvTimer.setOnClickListener(view -> {
            hideSelf();
        });
        videoView = mainActivity.findViewById(R.id.video_view);
        if (openScreenBean != null) {
            if (openScreenBean.isVideo()) {
                //先从缓存文件取出视频名,然后用videoView播放,有了一个新的启动广告则更新
                String videoName = getCacheADVideoName();
                // An empty name means no video was ever saved, so this launch shows nothing and
                // only starts the download.
                if (videoName.equals("")) {
                    downloadADVideo(openScreenBean.videoUrl, openScreenBean.getVideoName());
                    hideSelf();
                    return;
                } else {
                    String videoPath = getADVideoFolder() + videoName;
                    File file = new File(videoPath);
                    // The saved name can outlive its file, because removeCachedVideoFile deletes
                    // files without clearing the name. So the file is checked before playing.
                    if (!file.exists()) {
                        //找不到缓存视频
                        downloadADVideo(openScreenBean.videoUrl, openScreenBean.getVideoName());
                        hideSelf();
                        return;
                    } else {
                        // Posted, so it runs after init returns; the name check below may have
                        // ended the ad by then.
                        videoView.post(new Runnable() {
                            @Override
                            public void run() {
                                // An ad already finished (a newer video is being downloaded)
                                // plays nothing.
                                if (hasHideSelf) {
                                    return;
                                }
                                //有视频使用缓存视频播放
                                try {
                                    playVideo(getCacheADVideoName());
                                } catch (Exception e) {
                                    hideSelf();
                                }
                            }
                        });
                        // The check compares file names only, so a changed URL that ends in the
                        // same name keeps using the cached file.
                        if (!videoName.equals(openScreenBean.getVideoName())) {
                            //如果有新广告返回后退出引导页,下次打开即可看到新广告
                            downloadADVideo(openScreenBean.videoUrl, openScreenBean.getVideoName());
                            hideSelf();
                        }
                    }
                }
            } else {
                //播放图片处理
                imvSplash.post(new Runnable() {
                    @Override
                    public void run() {
                        // showPic reads the laid-out width and height of imvSplash, which are zero
                        // before the first layout.
                        showPic();
                    }
                });
            }
        } else {
            hideSelf();
        }
    }

    /**
     * Cancels the current countdown but leaves timerTask set, so a later startTimer call schedules
     * nothing.
     */
    public void onDestroy() {
        if (timerTask != null) {
            timerTask.cancel();
        }
    }

    /**
     * activity生命周期
     */
    public void onPause() {
        if (openScreenBean != null && openScreenBean.isVideo()) {
            //videoview播放
            if (videoView.getVisibility() == View.VISIBLE && videoView.isPlaying()) {
                // The position is kept so onPrepared can seek back to it when the video is
                // prepared again.
                videoCurrentPosition = videoView.getCurrentPosition();
                videoView.pause();
            }
        }
        // timerTask is nulled so the next startTimer call, from onResume or onPrepared, can
        // schedule a fresh task that continues from the current seconds.
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
    }

    public void onResume() {
        // Only picture ads restart the countdown here, and only when the countdown text was
        // showing. Video ads restart theirs from onPrepared.
        if (openScreenBean != null && !openScreenBean.isVideo()) {
            if (tvTimer.getVisibility() == View.VISIBLE) {
                startTimer();
            }
        }
    }

    private void toADUrl() {

    }


    /**
     * If the page loads before the ad, webLoadSuccess ends the ad at once. If the ad loads first,
     * it keeps showing until its countdown ends.
     */
    private boolean webLoadSuccess = false;
    private boolean adLoadSuccess = false;

    /**
     * Set by hideSelf and never cleared. It stops a posted video start, a late Glide result and
     * any more countdown text.
     */
    private boolean hasHideSelf = false;

    /**
     * :隐藏广告逻辑处理
     */
    private void hideSelf() {
        // hideSelf does not check the flag, so every call hides the views again and notifies the
        // listener again. For example, both the end of the countdown and the end of the video call
        // it.
        hasHideSelf = true;
        onBack();
        if (mADListener != null) {
            mADListener.onADFinished();
        }
    }

    /**
     * 展示图片
     */
    private void showPic() {

        // The size example follows below.
        int specMake = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY);
        imvSplash.measure(specMake, specMake);
        float adViewWidth = imvSplash.getWidth();
        float adViewHeight = imvSplash.getHeight();

        //目标图片宽高比
        float targetPictureWHRatio = (float) openScreenBean.width / openScreenBean.height;
        //image view宽度调整到图片宽度的比例
        float wScalePictureWidth = adViewWidth / openScreenBean.width;
        //image view高度调整到图片宽度的比例
        float hScalePictureHeight = adViewHeight / openScreenBean.height;

        // Example with a 1080x1920 view (ratio 0.5625). A 1080x2400 picture (0.45) takes the first
        // branch: newHeight 2400, scaleY 1.25. A 1080x1600 picture (0.675) takes the second:
        // newWidth 1296, scaleX 1.2. The view is stretched along the axis where the picture is
        // relatively longer.
        float wRatio = adViewWidth / adViewHeight;
        if (wRatio > targetPictureWHRatio) {
            int newHeight = (int) (openScreenBean.height * wScalePictureWidth);
            float diff = newHeight / adViewHeight;
            imvSplash.setScaleY(diff);
        } else {
            int newWidth = (int) (openScreenBean.width * hScalePictureHeight);
            float diff = newWidth / adViewWidth;
            imvSplash.setScaleX(diff);
        }

        // DiskCacheStrategy.ALL stores both the source and the transformed image on disk for later
        // loads of the same URL.
        Glide.with(activity)
                .load(openScreenBean.pictureUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // 图片加载失败，隐藏自己
                        hideSelf();
                        // Returning false lets Glide go on with its default handling for the
                        // target.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                        // 图片加载成功
                        adLoadSuccess = true;

                        // A page load that already ended the ad wins, so the picture starts no
                        // countdown.
                        if (hasHideSelf) {
                            return false;
                        }

                        if (!webLoadSuccess) {//网页加载没准备好，延迟一段时间再显示主页面
                            startTimer();
                        } else {//直接显示主页面
                            hideSelf();
                        }
                        return false;
                    }
                })
                .into(imvSplash);

        // Showing a picture ad also empties the video folder. The saved name stays, so a later
        // video ad finds no file in init and downloads again.
        imvSplash.setTag(openScreenBean);
        imvSplash.setVisibility(View.VISIBLE);

        // 播放图片的时候同时删除上次的缓存视频
        removeCachedVideoFile();

    }

    /**
     * 主页面加载成功
     */
    public void webLoadSuccess() {
        webLoadSuccess = true;
        if (!adLoadSuccess) {
            hideSelf();
        }
    }

    /**
     * Playback position saved by onPause; 0 means start from the beginning.
     */
    private int videoCurrentPosition = 0;

    private void playVideo(String fileName) {
        String path = getADVideoFolder() + fileName;
        File file = new File(path);
        if (!file.exists()) {
            hideSelf();
            return;
        }

        imvSplash.setVisibility(View.VISIBLE);
        // Sizing works as in showPic. Here, though, videoView's layout params are resized and the
        // view is shifted back by half the overflow to centre it, instead of scaled.
        int specMake = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.AT_MOST);
        imvSplash.measure(specMake, specMake);
        float adViewWidth = imvSplash.getWidth();
        float adViewHeight = imvSplash.getHeight();

        //目标图片宽高比
        float targetPictureWHRatio = (float) openScreenBean.width / openScreenBean.height;
        //image view宽度调整到图片宽度的比例
        float wScalePictureWidth = adViewWidth / openScreenBean.width;
        //image view高度调整到图片宽度的比例
        float hScalePictureHeight = adViewHeight / openScreenBean.height;
        float wRatio = adViewWidth / adViewHeight;
        // Example with a 1080x1920 view. A 1080x2400 video takes the first branch: height 2400, y
        // -240. A 1080x1080 video takes the second: width 1920, x -420.
        if (wRatio > targetPictureWHRatio) {
            //以宽度比例缩放
            int newVideoHeight = (int) (openScreenBean.height * wScalePictureWidth);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            params.height = newVideoHeight;
            videoView.setLayoutParams(params);

            videoView.setY(-(newVideoHeight - adViewHeight) / 2);

        } else {
            //以高度比例缩放
            int newVideoWidth = (int) (openScreenBean.width * hScalePictureHeight);

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) videoView.getLayoutParams();
            params.width = newVideoWidth;
            videoView.setLayoutParams(params);

            videoView.setX(-(newVideoWidth - adViewWidth) / 2);
        }
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(file.getAbsolutePath());

        // Playing to the end finishes the ad even if seconds remain.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                hideSelf();
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts only if not already playing, restoring a saved pause position first.
                if (!videoView.isPlaying()) {
                    if (videoCurrentPosition != 0) videoView.seekTo(videoCurrentPosition);
                    videoView.start();
                }
                adLoadSuccess = true;
                // startTimer ignores this call while a countdown is scheduled, so preparing again
                // does not double the tick rate.
                startTimer();
                tvTimer.setVisibility(View.VISIBLE);
            }
        });
        // 设置视频加载失败的监听事件
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            // The failed file is deleted, so the next launch downloads it again. Returning false
            // also makes the player call the completion listener, which runs hideSelf a second
            // time.
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                //播放失败的时候汇删除视频
                removeCachedVideoFile();
                hideSelf();
                return false;
            }
        });
    }

    /**
     * @param videoUrl
     * @param videoName
     * @description 下载视频
     */
    private void downloadADVideo(String videoUrl, String videoName) {
        // A finished download saves the name DownloadUtils reports; a failed one wipes the folder.
        downloadUtils = new DownloadUtils(activity, new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                if (msg.what == DownloadUtils.MSG_DOWNLOAD_OVER) {
                    if (downloadUtils != null) {
                        saveADVideoName(downloadUtils.getFileName());
                    }
                } else if (msg.what == DownloadUtils.MSG_DOWNLOAD_ERR) {
                    //download失败的时候删除视频
                    removeCachedVideoFile();
                }

            }
        });
        // Stores the file in the video cache folder under videoName, next to any older ad video
        // until removeCachedVideoFile runs.
        downloadUtils.downloadFiles(videoUrl, getADVideoFolder(), videoName);
    }

    /**
     * @return 本地视频文件名
     * @description 获取缓存广告视频文件名
     */
    private String getCacheADVideoName() {
        // An empty string means no video name has been saved.
        SharedPreferences sf = activity.getSharedPreferences("ad", Context.MODE_PRIVATE);
        return sf.getString("videoName", "");
    }

    /**
     * @param videoName 本地视频文件名
     * @description 保存广告视频信息
     */
    private void saveADVideoName(String videoName) {
        SharedPreferences sf = activity.getSharedPreferences("ad", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sf.edit();
        editor.putString("videoName", videoName);
        // commit writes synchronously, here on the main thread where the handler runs.
        editor.commit();
    }

    /**
     * @return 广告视频保存的文件夹路径
     * @description 获取广告视频缓存路径
     */
    private String getADVideoFolder() {
        // Ends with a separator so file names can be appended directly. It sits in the app cache
        // directory, which the system may clear.
        return activity.getCacheDir() + File.separator + "video" + File.separator;
    }

    /**
     * @description 删除缓存视频文件(这个方法会删除掉video目录下所有文件，相当于每次只保留一个广告的缓存)
     */
    private void removeCachedVideoFile() {
        // Runs off the UI thread, so it may finish after the code that follows the call. A missing
        // folder makes listFiles return null, and nothing happens.
        new Thread() {
            @Override
            public void run() {
                super.run();
                String folder = getADVideoFolder();
                File f = new File(folder);

                File[] files = f.listFiles();
                if (files == null) {
                    return;
                }
                //遍历 files[]数组
                for (File file : files) {
                    if (file.delete()) {
                        Log.d("", "删除文件:" + file.getAbsolutePath() + " 成功");
                    } else {
                        Log.d("", "删除文件:" + file.getAbsolutePath() + " 失败");
                    }
                }
            }
        }.start();
    }

    /**
     * Returns true only when at least one of the three ad views was visible and it hid them.
     */
    public boolean onBack() {
        if (timerTask != null) {
            timerTask.cancel();
        }

        if (imvSplash.getVisibility() == View.VISIBLE ||
                videoView.getVisibility() == View.VISIBLE ||
                tvTimer.getVisibility() == View.VISIBLE) {
            imvSplash.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            tvTimer.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    private void startTimer() {
        // Ticks every second after a one-second delay. Example with seconds 3: the text shows "3
        // 点击跳过" at once, then "2" and "1" on the next ticks. The third tick reaches 0, stops any
        // video and ends the ad.
        if (timerTask != null) {
            return;
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the Timer thread, so the view work moves to the UI
                // thread. A destroyed activity is left alone.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            seconds--;

                            if (activity.isDestroyed()) {
                                return;
                            }

                            if (seconds > 0 && !hasHideSelf) {
                                tvTimer.setText(seconds + " 点击跳过");
                            } else {
                                tvTimer.setText("点击跳过");
                                timerTask.cancel();
                                if (videoView.getVisibility() == View.VISIBLE) {
                                    videoView.stopPlayback();
                                }
                                hideSelf();
                            }
                        } catch (Exception e) {
                            hideSelf();
                        }
                    }
                });
            }
        };
        Log.d("webView", "start timer");
        timer.schedule(timerTask, 1000, 1000);
        tvTimer.setVisibility(View.VISIBLE);
        tvTimer.setText(seconds + " 点击跳过");
    }

    /**
     * Opens the jump URL through the activity directly rather than the listener, then ends the ad.
     */
    public void testClick() {
        activity.showAD(openScreenBean.jumpUrl);
        hideSelf();
    }

    /**
     * Empty string when no ad description was given.
     */
    public String getADUrl() {
        if (openScreenBean == null) {
            return "";
        } else {
            return openScreenBean.jumpUrl;
        }
    }
}
