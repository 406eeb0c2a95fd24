package com.lorbero.weblib.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp/sp to pixel conversions with the screen's metrics, and a few screen sizes in pixels.
 */
public class DensityUtil {

    public static int convertDPToPixel(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int convertSPToPixel(int sp) {
        return (int) (sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * 0 when the platform declares no status bar height.
     */
    public static int getStatusBarHeightInPx(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
