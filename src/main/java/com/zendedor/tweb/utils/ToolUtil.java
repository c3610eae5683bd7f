/*
 * Converts between dp and px by display density with rounding, and reads the screen size in
 * pixels. It also builds random request IVs from a 62-character alphabet.
 */
package com.zendedor.tweb.utils;

import android.content.Context;
import android.content.res.Resources;

import java.security.SecureRandom;

/**
 * Unit conversion and screen size helpers.
 */
public class ToolUtil {
    private static final String IV_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Adding 0.5 before the int cast rounds to the nearest value for positive input. For example,
     * 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        // Uses the system resources' density, so no Context is needed.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** A fresh random 16-character request IV. */
    public static String getHttpIv() {
        SecureRandom random = new SecureRandom();
        StringBuilder iv = new StringBuilder();
        // Each of the 16 characters is drawn independently from IV_CHARS by SecureRandom, so
        // characters may repeat.
        for (int i = 0; i < 16; i++) {
            iv.append(IV_CHARS.charAt(random.nextInt(IV_CHARS.length())));
        }
        return iv.toString();
    }
}
