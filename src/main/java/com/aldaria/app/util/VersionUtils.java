/*
 * Both methods forward to VersionUtil.getVersionName, so each returns the versionName, or "" when
 * unreadable.
 */
package com.aldaria.app.util;

import android.content.Context;

public class VersionUtils {

    public static String getVersion(Context context) {
        return VersionUtil.getVersionName(context);
    }

    public static String getVersionName(Context context) {
        return VersionUtil.getVersionName(context);
    }
}
