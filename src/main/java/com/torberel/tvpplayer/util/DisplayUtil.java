package com.torberel.tvpplayer.util;

import android.content.Context;

/**
 * Conversions from px to dp and sp, rounded; UtilClass.dip2px goes the other way.
 */
public class DisplayUtil {

    public static int px2sp(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
