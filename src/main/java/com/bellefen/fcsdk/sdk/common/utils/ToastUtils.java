/*
 * Shows short toasts; Toast.makeText needs a thread with a Looper, normally the main thread.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
