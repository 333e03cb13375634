/*
 * Hosts the scanner screen and wires the camera, the overlay and decoding together. onCreate locks
 * the current orientation, builds the CameraManager around the preview SurfaceView, registers for
 * surface callbacks and creates the CaptureHandler, which starts the decode thread at once.
 * Preview starts only when the surface exists and the callback taken from CaptureConstant allows
 * it. The decode thread reads the orientation flag, camera manager and handler from here.
 * onDestroy shuts that thread down and clears the handler so late results are dropped.
 */
package com.bellefen.scancode.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.scancode.camera.CameraManager;
import com.bellefen.scancode.camera.CaptureCallback;
import com.bellefen.scancode.decode.CaptureConstant;
import com.bellefen.scancode.decode.CaptureHandler;
import com.bellefen.store.common.utils.StoreLog;
import com.google.zxing.Result;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private CameraFinderView mCameraFinderView;
    private ImageView mCloseIv;
    private CaptureHandler mHandler;
    private CameraManager mCameraManager;
    private SurfaceHolder mSurfaceHolder;
    private CaptureCallback mCaptureCallback;
    /**
     * Set once in onCreate and read from the decode thread to decide whether frames are rotated.
     */
    private boolean isPortrait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initListener();
        applySkin();
    }

    private void initView() {
        setRequestedOrientation();
        FCResources resources = FCResources.getInstance(this);
        setContentView(resources.getLayoutId("bellefen_scancode_activity"));
        mCloseIv = findViewById(resources.getId("bellefen_scancode_iv_close"));
        mCameraFinderView = findViewById(resources.getId("bellefen_scancode_finder_view"));
        SurfaceView surfaceView = findViewById(resources.getId("bellefen_scancode_preview"));
        mCameraManager = new CameraManager(this, surfaceView);

        mSurfaceHolder = surfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mCameraFinderView.setCameraManager(mCameraManager);

        mHandler = new CaptureHandler(this);
        // Without this callback preview never starts and no result is delivered.
        mCaptureCallback = CaptureConstant.callback;
    }

    private void initListener() {
        mCloseIv.setOnClickListener(v -> finish());
        if (mCaptureCallback != null) {
            // Lets the callback trigger startPreview itself, subject to the same canStartPreview
            // check.
            mCaptureCallback.setPreviewInterface(this::startPreview);
        }
    }

    private void applySkin() {
        Skin.Styleable[] styleables = new Skin.Styleable[] {
                new Skin.Styleable(mCloseIv, Skin.Style.ICON_CLOSE),
        };
        Skin.apply(this, styleables);
    }

    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {

    }

    @Override
    public void surfaceDestroyed(final SurfaceHolder holder) {
        stopPreview();
    }

    /**
     * 设置方向
     */
    private void setRequestedOrientation() {
        int screenOrientation = Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        // Anything other than portrait is locked as landscape, so isPortrait is true only for
        // portrait.
        isPortrait = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE != screenOrientation;
        setRequestedOrientation(screenOrientation);
    }

    public void handleDecodeResult(Result rawResult) {
        // No new frame is requested after a success, so a result ignored here also ends scanning.
        if (rawResult != null && !TextUtils.isEmpty(rawResult.getText()) && mCaptureCallback != null) {
            mCaptureCallback.onScanCodeSuccess(this, rawResult.getText());
            // Stops the camera and the scan line after delivery; the activity is not finished
            // here.
            stopPreview();
        }
    }

    public Handler getHandler() {
        return mHandler;
    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public boolean isPortrait() {
        return isPortrait;
    }

    public void startPreview() {
        if (mCaptureCallback == null || !mCaptureCallback.canStartPreview()) {
            return;
        }
        StoreLog.d("startPreview: ");
        // The camera is started first, then the overlay redraws and the first frame request goes
        // to the decode thread.
        mCameraManager.startPreview(mSurfaceHolder);
        mCameraFinderView.onResume();
        mHandler.startDecodeData();
    }

    public void stopPreview() {
        StoreLog.d("stopPreview: ");
        // Also runs when the surface is destroyed, so the camera is released whenever the surface
        // goes away.
        mCameraManager.release();
        mCameraFinderView.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Blocks for up to 500 ms while the decode thread quits. Nulling the handler makes
        // getHandler return null, so a result the decode thread finishes afterwards is discarded.
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }
    }

}
