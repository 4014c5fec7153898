package com.aldaria.app.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to pixels at the screen's density, rounded: 20 dp at density 2 gives 40.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dip2px(context, dp);
    }
}
