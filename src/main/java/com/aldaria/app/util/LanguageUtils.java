package com.aldaria.app.util;

import android.content.Context;

public class LanguageUtils {

    /**
     * The language of the app's current configuration as an ISO 639 code, e.g. "zh" or "en";
     * sent to the server as "lang".
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(getLanguage(context));
    }

    /**
     * The language byte of the band's profile frame: 0 Chinese, 1 any other language.
     */
    public static int getLanguageCode(Context context) {
        return isChinese(context) ? 0 : 1;
    }
}
