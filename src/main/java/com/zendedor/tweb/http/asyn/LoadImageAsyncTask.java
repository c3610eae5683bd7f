/*
 * Saves an image, given either as a URL or as data text, to storage and shows a toast with the
 * outcome. doInBackground turns the input into a Bitmap, lets ImageUtils.savePic write it and
 * returns the saved path. An empty string stands for any failure, and onPostExecute shows the
 * matching message.
 */
package com.zendedor.tweb.http.asyn;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.zendedor.tweb.utils.ImageUtils;
import com.zendedor.tweb.utils.ToastUtil;

public class LoadImageAsyncTask extends AsyncTask<String, Void, String> {

    private Context mContext;

    public LoadImageAsyncTask(Context context) {

        mContext = context;

    }

    @Override
    protected String doInBackground(String[] params) {
        // Callers must pass at least one string. params[0] is read before the try block, so an
        // empty array throws here instead of producing the failure toast.
        String data = params[0];
        Bitmap bitmap = null;

        try {

            if (URLUtil.isValidUrl(data)) {
                // 网络加载图片，需要网络权限
                bitmap = Glide.with(mContext).asBitmap().load(data).submit().get();
            } else {
                bitmap = ImageUtils.dataToBitmap(data);
            }

            return ImageUtils.savePic(mContext,bitmap);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (TextUtils.isEmpty(s)) {
            ToastUtil.showToast(mContext, "保存失败");
        } else {
            ToastUtil.showToast(mContext, "保存成功至" + s);
        }
    }
}
