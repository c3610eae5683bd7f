/*
 * Runtime permission helper that keeps one request code and one listener in static fields, then
 * reports grant or denial to that listener. requestPermissions checks which permissions are still
 * denied. If none are, or the platform is below 6.0, it calls onPermissionGranted at once;
 * otherwise it asks the activity for them. The activity must forward its
 * onRequestPermissionsResult here so the stored listener hears the outcome. Because the state is
 * static, a newer request replaces the older listener and code.
 */
package com.zendedor.tweb.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Android 6.0  动态权限管理
 **/
public class XPermissionUtils {

    /**
     * -1 means no request has been made yet, and onRequestPermissionsResult ignores every result
     * until requestPermissions sets a real code; it is never reset afterwards, so later results
     * with the same code still reach the listener.
     */
    private static int mRequestCode = -1;
    /**
     * Only the most recent listener is kept; it stays until another request replaces it.
     */
    private static OnPermissionListener mOnPermissionListener;

    public interface OnPermissionListener {
        void onPermissionGranted(); //允许权限

        /**
         * alwaysDenied is true when at least one denied permission gets no rationale from the
         * system, as decided by hasAlwaysDeniedPermission.
         */
        void onPermissionDenied(String[] deniedPermissions, boolean alwaysDenied); //拒绝权限
    }

    //申请权限
    public static void requestPermissionsAgain(Activity activity, String[] permissions, int requestCode) {
        try {
            // Any failure from the platform call is caught and printed, so the caller gets no
            // signal that the dialog was not shown.
            activity.requestPermissions(permissions, requestCode);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //申请权限，返回授权结果
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, OnPermissionListener listener) {
        try {
            // Stored before the check so the result callback can match the code and reach the
            // listener once the system answers.
            mRequestCode = requestCode;
            mOnPermissionListener = listener;

            String[] deniedPermissions = getDeniedPermissions(activity, permissions);
            if (deniedPermissions.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // All requested permissions are passed again, not just the denied ones.
                requestPermissionsAgain(activity, permissions, requestCode);
            } else { //允许状态
                if (mOnPermissionListener != null) {
                    mOnPermissionListener.onPermissionGranted();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //申请结果处理
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        try {
            if (mRequestCode != -1 && requestCode == mRequestCode) {
                if (mOnPermissionListener != null) {
                    // grantResults is not read; the outcome is worked out again by asking the
                    // activity for each permission's current state.
                    String[] deniedPermissions = getDeniedPermissions(activity, permissions);
                    if (deniedPermissions.length > 0) {
                        boolean alwaysDenied = hasAlwaysDeniedPermission(activity, deniedPermissions);
                        mOnPermissionListener.onPermissionDenied(deniedPermissions, alwaysDenied);
                    } else {  //允许状态
                        mOnPermissionListener.onPermissionGranted();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取是否有拒绝权限
    private static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        List<String> deniedPermissions = new ArrayList<String>();
        try {
            for (String permission : permissions) {
                // Only an explicit PERMISSION_DENIED counts; if a check throws, the permissions
                // found denied up to then are still returned.
                if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(permission);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public static boolean hasAlwaysDeniedPermission(Activity activity, String... deniedPermissions) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //小于android6.0的版本
                return false;
            }
            // Returns true at the first permission for which the system would show no rationale;
            // an empty list gives false.
            for (String deniedPermission : deniedPermissions) {
                //如果权限被永久拒绝，返回true
                if (!activity.shouldShowRequestPermissionRationale(deniedPermission)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    public static boolean hasGrantedPermission(Activity activity, String... permissions) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) { //小于android6.0的版本
                return true;
            }
            for (String permission : permissions) {
                // Every permission must be granted, and the first that is not makes the result
                // false; an empty list, or a check that throws, gives true.
                boolean hasGranted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
                if (!hasGranted) {
                    return false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return true;
    }


}
