/*
 * Sends every message to android.util.Log under one fixed tag, at debug, info, warning or error
 * level.
 */
package com.bellefen.store.common.utils;

import android.util.Log;

/**
 * The store's log.
 */
public final class StoreLog {
    private static final String TAG = "FCStore";

    private StoreLog() {
    }

    public static void d(String msg) {
        // String.valueOf turns a null message into the text "null" rather than passing null on.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
