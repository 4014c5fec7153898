/*
 * Gives the display width in pixels, as the activity's window manager reports it, read again on
 * every call.
 */
package com.aldaria.app.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public class DisplayUtil {

    /**
     * Width of the activity's display in pixels.
     */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
