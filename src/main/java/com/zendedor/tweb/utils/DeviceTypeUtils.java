/*
 * Detects the device maker from Build fields and reports whether the screen has a notch and how
 * tall it is. isNotchScreen is the single entry point. On Android P and above it reads the
 * DisplayCutout from the window insets. On older versions it takes the first matching maker check
 * and asks that maker's system property, reflected class or system feature. The result always
 * reaches the caller through hasNotchListener: later on the UI thread from P onward, and before
 * isNotchScreen returns on older versions.
 */
package com.zendedor.tweb.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;

import java.lang.reflect.Method;

public class DeviceTypeUtils {
    /**
     * Build.BRAND is compared as is, with no lowercasing, so isVivo, isOppo and isLenovo match
     * only when the brand string itself contains the lowercase word. isXiaoMi and isHuaWei instead
     * lowercase Build.MANUFACTURER and need an exact match.
     */
    private static final String brand = Build.BRAND;//手机品牌

    public static boolean isXiaoMi() {
        return Build.MANUFACTURER.toLowerCase().equals("xiaomi");
    }

    public static boolean isHuaWei() {
        return Build.MANUFACTURER.toLowerCase().equals("huawei");
    }

    public static boolean isVivo() {
        return brand.contains("vivo") || brand.contains("bbk");
    }

    public static boolean isOppo() {
        return brand.contains("oppo");
    }

    public static boolean isLenovo() {
        return brand.contains("lenovo");
    }

    public interface hasNotchListener {
        void onNotchHeight(boolean hasNotch, int notch);
    }

    /**
     * 判断手机是否有刘海屏
     */
    public static void isNotchScreen(final Activity mActivity, final hasNotchListener hasNotchListener) {
        // From Android P the platform cutout API is used, so the maker branches below run only on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            final View decorView = mActivity.getWindow().getDecorView();
            // Posting defers the read until the decor view is attached and laid out; read directly
            // in onCreate, the root insets can still be null.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // A view with no root insets is reported as having no notch.
                    if (decorView.getRootWindowInsets() == null) {
                        hasNotchListener.onNotchHeight(false, 0);
                    } else {
                        DisplayCutout cutout = decorView.getRootWindowInsets().getDisplayCutout();
                        if (cutout == null) {
                            hasNotchListener.onNotchHeight(false, 0);
                        } else {
                            // The top safe inset is taken as the notch height in pixels, so a
                            // cutout only on another edge may report true with a height of 0.
                            int height = cutout.getSafeInsetTop();
                            hasNotchListener.onNotchHeight(true, height);
                        }
                    }
                }
            });
        } else if (isXiaoMi()) {
            // The height comes from the system dimen notch_height when it exists (an id of 0 means
            // not found). The flag comes separately from the property read in hasNotchXiaoMi, so
            // the two values can disagree.
            int resourceId = mActivity.getResources().getIdentifier("notch_height", "dimen", "android");
            if (resourceId > 0) {
                int height = mActivity.getResources().getDimensionPixelSize(resourceId);
                hasNotchListener.onNotchHeight(hasNotchXiaoMi(mActivity), height);
            } else {
                hasNotchListener.onNotchHeight(hasNotchXiaoMi(mActivity), 0);
            }
        } else if (isHuaWei()) {
            // getNotchSize returns {width, height}, or {0, 0} when the reflected class or method
            // is missing, so index 1 is the height.
            int size[] = getNotchSize(mActivity);
            int notchHeight = size[1];
            hasNotchListener.onNotchHeight(hasNotchHw(mActivity), notchHeight);
        } else if (isVivo()) {
            // A fixed 32 dp, converted to pixels for this screen's density, is passed whatever the
            // flag says.
            int notchHeight = ToolUtil.dp2px(mActivity, 32.0F);
            hasNotchListener.onNotchHeight(hasNotchVIVO(mActivity), notchHeight);
        } else if (isOppo()) {
            // A fixed 80 is passed as is, with no density conversion.
            int notchHeight = 80;
            hasNotchListener.onNotchHeight(hasNotchOPPO(mActivity), notchHeight);
        } else {
            // Any other maker on a pre-P version is reported as having no notch.
            hasNotchListener.onNotchHeight(false, 0);
        }
    }

    /**
     * 判断是否是VIVO的刘海！
     */
    private static boolean hasNotchVIVO(Activity mActivity) {
        // Any reflection failure, such as the class or method not existing, leaves ret false, so
        // devices without this class report no notch.
        boolean ret = false;
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            //通过反射 获取VIVO的 FtFeature类
            Method method = FtFeature.getMethod("isFeatureSupport", int.class);
            //获取 isFeatureSupport 这个方法
            //如果不存在 直接返回false
            ret = (boolean) method.invoke(FtFeature, 0x00000020);
            //返回值 在VIVO中 刘海屏 true
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 判断是否是OPPO的刘海！
     */
    private static boolean hasNotchOPPO(Activity mActivity) {
        // Only the package manager's system feature list is consulted; no reflection is involved.
        return mActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断是否是小米的刘海！
     */
    private static boolean hasNotchXiaoMi(Activity mActivity) {
        // The property is read with a default of 0, so a missing key and a reflection error both
        // give false.
        boolean ret = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            //小米获取状态 采用 反射 SystemProperties 类
            Method method = SystemProperties.getMethod("getInt", String.class, int.class);
            //获取 SystemProperties 类里面的 getInt 方法
            ret = ((int) method.invoke(SystemProperties, "ro.miui.notch", 0)) == 1;
            //第一个参数为 ro.miui.notch 假如没有配置 就取第二个参数 0
            //返回值为 1 表示有刘海屏
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 判断是否是华为的刘海
     */
    private static boolean hasNotchHw(Activity mActivity) {
        // The class is loaded through the activity's class loader; every exception is swallowed
        // without logging, which leaves false.
        boolean ret = false;
        try {
            ClassLoader classLoader = mActivity.getClassLoader();
            Class HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            //获取华为 HwNotchSizeUtil 类
            Method method = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            //获取 hasNotchInScreen 方法
            ret = (boolean) method.invoke(HwNotchSizeUtil);
            //如果是刘海屏 ret 就是 true ！
        } catch (Exception e) {

        }
        return ret;
    }


    /**
     * Huawei get notch size
     *
     * @param context context
     * @return notch size:[0]:width [1]:height
     */
    public static int[] getNotchSize(Context context) {
        //默认值
        int[] ret = new int[]{0, 0};
        Class HwNotchSizeUtil;
        // Returning from finally makes the method return ret in every case: the default {0, 0}
        // unless invoke succeeded. It also discards any exception or error thrown in the try.
        try {
            ClassLoader classLoader = context.getClassLoader();
            HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");

            //华为 用来获取 刘海屏的大小
            ret = (int[]) get.invoke(HwNotchSizeUtil);
            //返回两个值 ([0]宽度 ,[1]高度)


        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        } finally {
            return ret;
        }
    }

}
