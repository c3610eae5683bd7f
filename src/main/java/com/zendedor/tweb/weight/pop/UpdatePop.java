/*
 * A full-screen update prompt shown in the centre, offering to exit the app or download the new
 * version. The intercept flag is set on the window in the constructor, so the popup can only close
 * through the update path, which first starts DownloadApkHelper.updateApk and then clears the
 * flag. Tapping update checks for a download URL, then for storage permissions, requesting them
 * behind an explanation dialog if needed. Denial or cancel only shows a toast and leaves the
 * prompt open, so the user can retry.
 */
package com.zendedor.tweb.weight.pop;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendedor.tweb.R;
import com.zendedor.tweb.bean.UpdateBean;
import com.zendedor.tweb.update.DownloadApkHelper;
import com.zendedor.tweb.utils.ToastUtil;
import com.zendedor.tweb.utils.permission.PermissionCode;
import com.zendedor.tweb.utils.permission.XPermissionUtils;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;

import java.lang.reflect.Field;

public class UpdatePop extends BasePopupWindow {
    private TextView tvVersion;
    private TextView tvContent;
    private TextView tvExit;
    private TextView tvUpdate;

    /**
     * dataBean and context are captured by the click listeners, so the URL is read at tap time,
     * not at construction.
     */
    public UpdatePop(Activity context, UpdateBean.DataBean dataBean) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //点击空白处 || 返回键 是否消失
        setBackPressEnable(false);

        // Turns on interception, so ordinary dismiss calls are swallowed until the update path
        // turns it off.
        mPopupWindow.setIntercept(true);

        tvVersion = getPopupWindowView().findViewById(R.id.tv_version);
        tvContent = getPopupWindowView().findViewById(R.id.tv_content);
        tvExit = getPopupWindowView().findViewById(R.id.tv_exit);
        tvUpdate = getPopupWindowView().findViewById(R.id.tv_update);

        //退出
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity and then ends the whole process with exit code 0.
                context.finish();
                System.exit(0);
            }
        });


        //点击升级
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no download URL, a toast is shown and the prompt stays open.
                if (!TextUtils.isEmpty(dataBean.getDownloadUrl())) {
                    // Both write and read storage permission must be granted; if either is
                    // missing, the explanation dialog is shown.
                    if (!XPermissionUtils.hasGrantedPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        BaseDialogUtils.CommonDialog(context,
                                R.string.permission_dialog_title,
                                R.string.permission_camera_storage,
                                R.string.dialog_btn_agree,
                                R.string.dialog_btn_cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The explanation dialog is closed before the system
                                        // permission request appears.
                                        dialog.dismiss();
                                        XPermissionUtils.requestPermissions(context, PermissionCode.EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                                new XPermissionUtils.OnPermissionListener() {
                                                    @Override
                                                    public void onPermissionGranted() {
                                                        // The download starts first; interception is then
                                                        // cleared, since with it still on the dismiss below
                                                        // would be swallowed and the prompt would stay.
                                                        DownloadApkHelper.updateApk(context, dataBean, true);
                                                        mPopupWindow.setIntercept(false);
                                                        dismiss();
                                                    }

                                                    @Override
                                                    public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                                        // Denial leaves the prompt open, so the user can tap
                                                        // update again.
                                                        ToastUtil.showToast(context, R.string.str_denied_storage_permission);
                                                    }
                                                });
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // Declining the explanation dialog also just toasts and
                                        // keeps the prompt open.
                                        ToastUtil.showToast(context, R.string.str_denied_storage_permission);
                                    }
                                }, Color.RED).show();
                    } else {
                        // When permissions are already granted, the download starts and the
                        // popup closes the same way.
                        DownloadApkHelper.updateApk(context, dataBean, true);
                        mPopupWindow.setIntercept(false);
                        dismiss();
                    }
                } else {
                    ToastUtil.showToast(context, "下载链接为空，请链接客服");
                }
            }
        });

        // An empty remark or version leaves the layout's default text in place; the version is
        // shown with a "V" prefix.
        if (!TextUtils.isEmpty(dataBean.getRemark())) {
            tvContent.setText(dataBean.getRemark());
        }
        if (!TextUtils.isEmpty(dataBean.getVersionNumber())) {
            tvVersion.setText("V" + dataBean.getVersionNumber());
        }

        //布局覆盖整个屏幕
        try {
            // Sets PopupWindow's private mLayoutInScreen flag by reflection; any failure is caught
            // and only printed.
            Field windowInScreenField = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            windowInScreenField.setAccessible(true);
            windowInScreenField.set(getPopupWindow(), true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // Uses CENTER gravity against the activity's content view; getContext() must be an
        // Activity, or the cast throws.
        mPopupWindow.showAtLocation((View) ((Activity) getContext()).findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
    }

    @Override
    public View onCreatePopupView() {
        return createPopupById(R.layout.pop_update);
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
