/*
 * Base for the app's screens, fixing the order subclasses rely on: content is set first and
 * initView runs after, so views can be found there. It also owns one loading dialog that lives
 * until onDestroy, and forwards permission results to XPermissionUtils.
 */
package com.zendedor.tweb.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.zendedor.tweb.utils.DeviceTypeUtils;
import com.zendedor.tweb.utils.permission.XPermissionUtils;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;

/**
 * Base of the app's screens: sets the layout from layoutId() (0 means none) and then calls
 * initView().
 */
public class BaseActivity extends AppCompatActivity {
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses that return 0 build their own content inside initView instead.
        if (layoutId() != 0) {
            setContentView(layoutId());
        }
        initView();
    }

    protected int layoutId() {
        return 0;
    }

    protected void initView() {
    }

    /**
     * Pads the view's top by the display cutout's height; null pads the content view.
     */
    protected void setNotch(View view) {
        final View target = view != null ? view : findViewById(android.R.id.content);
        // Padding is added to the existing top padding, so calling this twice on one view shifts
        // it down twice. Nothing changes unless a cutout with positive height is reported.
        DeviceTypeUtils.isNotchScreen(this, (hasNotch, notch) -> {
            if (hasNotch && notch > 0 && target != null) {
                target.setPadding(target.getPaddingLeft(), target.getPaddingTop() + notch,
                        target.getPaddingRight(), target.getPaddingBottom());
            }
        });
    }

    public void showDialog() {
        if (loadingDialog == null) {
            // Created on first use and reused afterwards.
            loadingDialog = BaseDialogUtils.LoadingDialog(this, "");
        }
        // Skipped while the activity is finishing, and a dialog that is already showing is not
        // shown again.
        if (!isFinishing() && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void hideNavigationNar() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        XPermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away, so the dialog does not outlive its activity.
        dismissDialog();
        super.onDestroy();
    }
}
