/*
 * Writes to Android's log, using the "FCSDK" tag unless a tag is given. Each one-argument method
 * delegates to its tagged form, and String.valueOf turns a null message into the text "null".
 */
package com.bellefen.fcsdk.sdk.common;

import android.util.Log;

/**
 * The SDK's log.
 */
public final class FCLog {
    private static final String TAG = "FCSDK";

    private FCLog() {
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /** Attribution (ad) events. */
    public static void i_a(String msg) {
        // Logs under the tag "FCSDK-Ad" so that attribution lines can be filtered apart.
        i(TAG + "-Ad", msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
