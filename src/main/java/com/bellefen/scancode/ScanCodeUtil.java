/*
 * Opens the code-scanning CaptureActivity after storing the caller's callback in the static
 * CaptureConstant.callback field. Each call replaces the previously stored callback.
 */
package com.bellefen.scancode;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.scancode.camera.CaptureCallback;
import com.bellefen.scancode.decode.CaptureConstant;
import com.bellefen.scancode.ui.CaptureActivity;

public class ScanCodeUtil {
    public static void startCaptureActivity(Activity activity, final CaptureCallback callback) {
        CaptureConstant.callback = callback;
        Intent intent = new Intent(activity, CaptureActivity.class);
        activity.startActivity(intent);
    }
}
