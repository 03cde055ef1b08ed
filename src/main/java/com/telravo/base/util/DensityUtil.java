package com.telravo.base.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp to px conversion and screen size, read from the display metrics.
 */
public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static int dpToPx(Resources resources, float dp) {
        return Math.round(dp * resources.getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * True on a screen longer than 16:9, where a picture keeps its aspect ratio; on 16:9 or shorter
     * screens callers stretch it to fill.
     */
    public static boolean isTallScreen(Context context) {
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        return Math.max(width, height) * 9 > Math.min(width, height) * 16;
    }
}
