/*
 * Writes library messages at info level and exceptions at error level under one log tag.
 */
package com.sdklib.core.common;

import android.util.Log;

public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logError(Exception e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
