/*
 * Logging shortcuts over android.util.Log. Messages pass through String.valueOf, so a null message
 * logs as "null". The fixed tag is used unless one is given.
 */
package com.aldaria.library.base.log;

import android.util.Log;

/**
 * 日志工具
 */
public class L {
    private static final String TAG = "aldaria";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg, Throwable e) {
        Log.d(TAG, String.valueOf(msg), e);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
