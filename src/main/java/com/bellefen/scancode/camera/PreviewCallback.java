/*
 * Passes single camera preview frames to a decode Handler. setDecodeHandler arms it with a handler
 * and the preview size. The next frame is sent as message what 1, carrying the width, height and
 * raw bytes, and the handler is then cleared, so each arming yields at most one message.
 * setCanDecode(false) blocks delivery.
 */
package com.bellefen.scancode.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

public class PreviewCallback implements Camera.PreviewCallback {

    private boolean canDecode;
    private Handler mDecodeHandler;
    private Point mCameraResolution;

    public void setDecodeHandler(Handler decodeHandler, Point cameraResolution) {
        this.mDecodeHandler = decodeHandler;
        this.mCameraResolution = cameraResolution;
        this.canDecode = true;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        if (canDecode && mCameraResolution != null) {
            int x = mCameraResolution.x;
            int y = mCameraResolution.y;
            if (mDecodeHandler != null) {
                Message msg = mDecodeHandler.obtainMessage(1, x, y, data);
                msg.sendToTarget();
                mDecodeHandler = null;
            }

        }
    }

    public void setCanDecode(boolean canDecode) {
        this.canDecode = canDecode;
    }
}
