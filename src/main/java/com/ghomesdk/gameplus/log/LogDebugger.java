/*
 * Writes the SDK's log lines to Android's Log under one tag: println at debug level, exception at
 * error level.
 */
package com.ghomesdk.gameplus.log;

import android.util.Log;

/**
 * The GHome SDK's log.
 */
public final class LogDebugger {

    private static final String TAG = "GHome";

    private LogDebugger() {
    }

    public static void println(String msg) {
        Log.d(TAG, msg);
    }

    public static void exception(String msg) {
        Log.e(TAG, msg);
    }
}
