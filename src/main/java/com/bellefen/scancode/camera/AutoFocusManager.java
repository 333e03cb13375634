/*
 * Keeps the camera focusing by requesting an autofocus pass on a background Timer. setCamera
 * supplies the camera, start schedules the task and stop cancels the timer. The focus result
 * itself is ignored.
 */
package com.bellefen.scancode.camera;

import android.hardware.Camera;

import java.util.Timer;
import java.util.TimerTask;

public class AutoFocusManager implements android.hardware.Camera.AutoFocusCallback {
    private Timer mTimer;
    private Camera mCamera;
    private TimerTask mTask;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {

    }

    public AutoFocusManager() {

    }

    public void setCamera(Camera camera) {
        this.mCamera = camera;
    }

    public void start() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTask = new TimerTask() {
                @Override
                public void run() {
                    requestFocus();
                }
            };
        }
        // The first pass runs immediately, then one runs every 3000 ms.
        mTimer.schedule(mTask, 0, 3000);

    }

    // Triggers one autofocus pass; called periodically by the timer
    private void requestFocus() {
        try {
            if (mCamera != null) {
                mCamera.autoFocus(this);
            }
        } catch (Exception e) {

        }
    }

    public void stop() {
        if (mTimer != null) {
            // A cancelled Timer can't be reused, so it is dropped, and the next start builds a new
            // Timer and task.
            mTimer.cancel();
            mTimer = null;
        }
    }

}
