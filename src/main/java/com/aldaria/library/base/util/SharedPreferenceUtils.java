/*
 * Reads and writes a cookie string and boolean flags in one private preferences file. Writes use
 * apply(), which changes the values in memory at once and saves them to disk in the background.
 */
package com.aldaria.library.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {

    private static final String CONFIG_DATA = "APPConfig_DATA";
    private static final String COOKIE = "COOKIE";

    public static final String UPDATE_STATE = "UPDATE_STATE";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(CONFIG_DATA, Context.MODE_PRIVATE);
    }

    public static String getCookie(Context context) {
        // Returns an empty string when no cookie has been saved.
        return prefs(context).getString(COOKIE, "");
    }

    public static void setCookie(Context context, String cookie) {
        prefs(context).edit().putString(COOKIE, cookie).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
