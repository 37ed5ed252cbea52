package com.ralnevio.common.utils;

import android.util.Log;

public final class RegulaLog {
    private static final String TAG = "DocumentReader";
    public static boolean isEnableLog;

    public static void d(String msg) {
        if (isEnableLog) Log.d(TAG, String.valueOf(msg));
    }

    public static void d(Throwable t) {
        if (isEnableLog) Log.d(TAG, String.valueOf(t), t);
    }

    // Errors are logged even when logging is off.
    public static void e(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
