/*
 * Converts between dp and pixels using the display density factor.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.content.Context;

public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dp(Context context, int px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
