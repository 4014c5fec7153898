package com.aldaria.app.util;

import android.content.Context;

import java.text.DateFormatSymbols;

public class MonthUtil {

    /**
     * The name of month 1-12 in the app's current language, e.g. 3 gives "March" in English;
     * "" outside 1-12.
     */
    public static String getMonthName(Context context, int month) {
        if (month < 1 || month > 12) {
            return "";
        }
        return new DateFormatSymbols(context.getResources().getConfiguration().locale).getMonths()[month - 1];
    }
}
