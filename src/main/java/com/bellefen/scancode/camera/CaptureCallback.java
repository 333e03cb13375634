/*
 * Defines the contract between the scanner and its caller: a preview gate, the result string on
 * success, and a handle for starting the preview.
 */
package com.bellefen.scancode.camera;

import android.app.Activity;

public interface CaptureCallback {
    boolean canStartPreview();
    void onScanCodeSuccess(Activity activity, String result);
    void setPreviewInterface(PreviewInterface previewInterface);
    interface PreviewInterface{
        void startPreview();
    }
}
