/*
 * Reads the screen width in pixels and converts pixels to density-independent pixels, both from
 * the context's display metrics.
 */
package com.mob.adsdk.reactlibrary.util;

import android.content.Context;

/**
 * 屏幕尺寸与密度换算工具
 */
public class DensityUtils {

    private DensityUtils() {
    }

    /**
     * 屏幕宽度，单位 px
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * px 转 dip，四舍五入
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 and then truncating rounds half up for positive values. Example: 100 px at
        // density 3 gives 33.83, so 33; 5 px at density 2 gives exactly 3.
        return (int) (px / density + 0.5f);
    }
}
