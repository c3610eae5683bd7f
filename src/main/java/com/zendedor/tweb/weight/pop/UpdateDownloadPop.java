/*
 * A full-screen download-progress popup that shows the new version number and a progress bar the
 * caller updates. The intercept flag is set on the window in the constructor, so dismiss calls do
 * not close it. The window is shown at the top of the activity's content view.
 */
package com.zendedor.tweb.weight.pop;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.UpdateBean;
import com.zendedor.tweb.weight.HorizontalProgressBar;

import java.lang.reflect.Field;

public class UpdateDownloadPop extends BasePopupWindow {

    private TextView tvVersion;
    private TextView contentTv;
    private HorizontalProgressBar progressBar;

    public UpdateDownloadPop(Activity context) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar = getPopupWindowView().findViewById(R.id.progressBar);
        tvVersion = getPopupWindowView().findViewById(R.id.tv_version);
        contentTv = getPopupWindowView().findViewById(R.id.tv_content);

        //点击空白处 || 返回键 是否消失
        setBackPressEnable(false);

        // Turns on interception, so any dismiss is swallowed; this class never turns it off.
        mPopupWindow.setIntercept(true);

        //布局覆盖整个屏幕
        try {
            // Sets PopupWindow's private mLayoutInScreen flag by reflection; a failure is caught
            // and only printed.
            Field windowInScreenField = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            windowInScreenField.setAccessible(true);
            windowInScreenField.set(getPopupWindow(), true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void setData(UpdateBean.DataBean dataBean) {
        // Only the version is shown, prefixed with "V"; an empty version leaves the layout's text
        // unchanged, and a null dataBean throws.
        if (!TextUtils.isEmpty(dataBean.getVersionNumber())) {
            tvVersion.setText("V" + dataBean.getVersionNumber());
        }
    }

    public void setProgress(int progress) {
        // Null if the layout has no view with that id; updates are then skipped.
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    public void show() {
        //显示PopupWindow
        mPopupWindow.showAtLocation((View) ((Activity) getContext()).findViewById(android.R.id.content), Gravity.TOP, 0, 0);
    }


    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.pop_update_download);
    }

    @Override
    public View initAnimaView() {
        return null;
    }

    @Override
    protected Animation initShowAnimation() {
        return null;
    }

    @Override
    public View getClickToDismissView() {
        return null;
    }
}
