/*
 * Runs on the main looper and drives the scan loop between the UI and the DecodeThread it starts
 * when it is constructed. startDecodeData hands the thread's DecodeHandler to the camera manager
 * to request a preview frame. A failure result (what 2) arrives a second later and triggers the
 * next request, while a success (what 3) goes to the activity and no further frame is requested.
 * quitSynchronously must be called on teardown to stop the decode looper and drop queued results.
 */
package com.bellefen.scancode.decode;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellefen.scancode.camera.CameraManager;
import com.bellefen.scancode.ui.CaptureActivity;
import com.google.zxing.Result;

/**
 * The handler of {@link DecodeThread} and activity
 */
public final class CaptureHandler extends Handler {

    private final CaptureActivity activity;
    private DecodeThread decodeThread;


    public CaptureHandler(CaptureActivity activity) {
        // Bound to the main looper so handleMessage, and every activity call it makes, runs on the
        // UI thread even though results are posted from the decode thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        initDecodeThread();
    }

    private void initDecodeThread() {
        decodeThread = new DecodeThread(activity);
        decodeThread.start();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            // decode failed
            case 2:
                startDecodeData();
                break;
            // decode succeeded
            case 3:
                onDecodeSuccess((Result) message.obj);
                break;
            // scan succeeded
            case 5:
                onScanSuccess((Intent) message.obj);
                break;
            default:
                break;
        }
    }

    public void quitSynchronously() {
        // The decode thread is stopped by posting what 4 to its own handler and then joining for
        // at most 500 ms, so this call blocks its caller for no longer than that after the handler
        // is available.
        if (decodeThread != null) {
            // quit message for the decode looper
            Message quit = Message.obtain(decodeThread.getDecodeHandler(), 4);
            quit.sendToTarget();
            try {
                //wait a moment for quit message processing or when it exceeds 500 millis joining is over
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Results or retries the decode thread has already queued are removed, so nothing reaches
        // the activity and no new frame is requested after shutdown.
        removeMessages(3);
        removeMessages(2);
    }

    private void onDecodeSuccess(Result rawResult) {
        activity.handleDecodeResult(rawResult);
    }

    public void startDecodeData() {
        CameraManager cameraManager = activity.getCameraManager();
        if (decodeThread != null && cameraManager != null) {
            // 此处可循环利用DecodeHandler, 不用再创建
            cameraManager.requestPreviewFrame(decodeThread.getDecodeHandler());
        }
    }

    private void onScanSuccess(Intent data) {
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
