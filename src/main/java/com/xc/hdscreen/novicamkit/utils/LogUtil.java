/*
 * Logs through android.util.Log under one fixed tag; String.valueOf turns a null message into the
 * text "null" before logging.
 */
package com.xc.hdscreen.novicamkit.utils;

import android.util.Log;

/**
 * 日志工具；格式化失败时原样输出，不抛异常
 */
public class LogUtil {

    private static final String TAG = "novicamkit";

    public static void debugLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debugLog(String format, Object... args) {
        String msg;
        try {
            // A format that does not match its arguments, such as %d with a String, throws here,
            // and the raw format string is logged instead.
            msg = String.format(format, args);
        } catch (Exception e) {
            msg = format;
        }
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }
}
