package com.zendedor.tweb.weight.pop;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendedor.tweb.MainActivity;
import com.zendedor.tweb.R;
import com.zendedor.tweb.utils.IntentUtils;
import com.zendedor.tweb.utils.permission.PermissionCode;
import com.zendedor.tweb.utils.permission.XPermissionUtils;
import com.zendedor.tweb.weight.dialog.BaseDialogUtils;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

import java.lang.reflect.Field;

/**
 * 图片选择Pop
 */
public class PicturePop extends BasePopupWindow implements View.OnClickListener {
    /**
     * Kept as an Activity for recordVideo; the other calls cast getContext() instead.
     */
    private Activity context;
    private TextView takePictureTv;
    private TextView photographTv;
    private TextView cancelTv;

    /**
     * 弹窗关闭时回调是否已操作及拍照的图片路径
     */
    public interface PicturePopListener {
        void onCallBack(boolean isOperation, String picture);
    }

    private PicturePopListener picturePopListener;

    //从相册选择的最大个数, 仅在type为image/*时生效
    private int maxSelect = 10;
    private String type;

    /**
     * Set only by the photo-capture branch, so after a video capture or a gallery pick it keeps
     * its reset value; it starts as null and is "" after the first dismiss.
     */
    private String picture;//拍照的图片路径
    /**
     * True once the user chose capture or gallery, false for cancel or denied permission; it is
     * reported and cleared on every dismiss.
     */
    private boolean isOperation;

    /**
     * type must be assigned before initView, because initView reads it to label the capture
     * button.
     */
    public PicturePop(Activity context, String type, int maxSelect) {
        super(context, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.type = type;
        this.context = context;
        this.maxSelect = maxSelect;
        initView();
    }

    /**
     * Only the capture label is refreshed here; the new type and maxSelect take effect on the next
     * click.
     */
    public void changeTypeAndMaxSelect(String type, int maxSelect) {
        this.type = type;
        this.maxSelect = maxSelect;

        takePictureTv.setText(type.equals("image/*") ? "拍照" : "拍摄");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        takePictureTv = getPopupWindowView().findViewById(R.id.take_photo_tv);
        takePictureTv.setText(type.equals("image/*") ? "拍照" : "拍摄");
        photographTv = getPopupWindowView().findViewById(R.id.photograph_tv);
        cancelTv = getPopupWindowView().findViewById(R.id.cancel_tv);

        takePictureTv.setOnClickListener(this);
        photographTv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);

        setBackPressEnable(false);

        //限制在屏幕范围内
        getPopupWindow().setClippingEnabled(true);

        // Runs on every close, whichever way it happens, so the listener gets exactly one callback
        // per showing; a first close with no photo reports a null picture, and later ones report
        // "".
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                if (picturePopListener != null) {
                    picturePopListener.onCallBack(isOperation, picture);
                }

                // Reset here so a later showing that closes without action does not report the
                // previous result.
                isOperation = false;
                picture = "";
            }
        });

        //布局覆盖整个屏幕
        try {
            // Sets PopupWindow's private mLayoutInScreen flag by reflection; any failure is caught
            // and only printed, leaving the default layout.
            Field windowInScreenField = PopupWindow.class.getDeclaredField("mLayoutInScreen");
            windowInScreenField.setAccessible(true);
            windowInScreenField.set(getPopupWindow(), true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public PicturePopListener getPicturePopListener() {
        return picturePopListener;
    }

    public void setPicturePopListener(PicturePopListener picturePopListener) {
        this.picturePopListener = picturePopListener;
    }


    @Override
    public View onCreatePopupView() {
        // Inflating with a null root means the layout's own root layout attributes are not applied
        // from a parent.
        return LayoutInflater.from(getContext()).inflate(R.layout.pop_picture, null);
    }

    /**
     * This method, initShowAnimation and getClickToDismissView return null: no animated view, no
     * show animation and no tap-to-dismiss view are supplied.
     */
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

    public void show() {
        // Anchored to the activity's content view at the top with no offset; getContext() must be
        // an Activity, or the cast throws.
        mPopupWindow.showAtLocation((View) ((Activity) getContext()).findViewById(android.R.id.content), Gravity.TOP, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.take_photo_tv) {   //拍照
            // If either permission is missing, an explanation dialog comes first; agreeing
            // requests both, while its cancel button just dismisses, reporting isOperation as
            // false.
            if (!XPermissionUtils.hasGrantedPermission((Activity) getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)) {
                BaseDialogUtils.CommonDialog((Activity) getContext(),
                        R.string.permission_dialog_title,
                        R.string.permission_save_pic_storage,
                        R.string.dialog_btn_agree,
                        R.string.dialog_btn_cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                XPermissionUtils.requestPermissions((Activity) getContext(), PermissionCode.EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                        new XPermissionUtils.OnPermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {
                                                // Same steps as the already-granted branch below,
                                                // run once the request succeeds.
                                                isOperation = true;
                                                if (type.equals("image/*")) {
                                                    // takeCamera's returned path is kept so the dismiss
                                                    // listener can hand it to the caller.
                                                    picture = IntentUtils.takeCamera((Activity) getContext());
                                                } else {
                                                    IntentUtils.recordVideo(context);
                                                }
                                                dismiss();
                                            }

                                            @Override
                                            public void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied) {
                                                // Denial closes the popup and reports that nothing
                                                // was done.
                                                isOperation = false;
                                                dismiss();
                                            }
                                        });
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dismiss();
                            }
                        }, Color.RED).show();

            } else {
                isOperation = true;
                if (type.equals("image/*")) {
                    // Only photo capture yields a path here; recordVideo's result is not stored in
                    // picture.
                    picture = IntentUtils.takeCamera((Activity) getContext());
                } else {
                    IntentUtils.recordVideo(context);
                }
                dismiss();
            }
        } else if (id == R.id.photograph_tv) {  //从相册中选择
            // Reported as done as soon as the picker is launched; the chosen files come back
            // through the activity result for MainActivity.REQUEST_SELECT_FILE, not through
            // picture. For video the picker is capped at one item.
            isOperation = true;
            Matisse.from((Activity) getContext())
                    .choose(type.equals("image/*") ? MimeType.ofImage() : MimeType.ofVideo())
                    .countable(true)
                    .maxSelectable(type.equals("image/*") ? maxSelect : 1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    .thumbnailScale(0.85f)
                    .imageEngine(new GlideEngine())
                    .showPreview(false)
                    .forResult(MainActivity.REQUEST_SELECT_FILE);
            dismiss();
        } else if (id == R.id.cancel_tv) {
            // Cancel reports no operation, with picture keeping its reset value.
            isOperation = false;
            dismiss();
        }
    }
}
