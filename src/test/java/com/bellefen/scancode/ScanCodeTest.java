/*
 * Robolectric tests of the QR scan screen opened from the game: each test launches the game,
 * starts the capture activity through ScanCodeUtil, simulates its surface and camera, and checks
 * what the Callback recorder received. Frames are NV21 arrays with a real QR code drawn in, so
 * decoding runs end to end.
 */
package com.bellefen.scancode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bellefen.scancode.camera.CaptureCallback;
import com.bellefen.scancode.ui.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixnevio.gamecenter.GameRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/** The game opens the scan screen, which reads QR codes from the camera's preview frames. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    /**
     * Records what the scan screen hands the game; canStart is left non-final so a test can allow
     * the preview later.
     */
    static class Callback implements CaptureCallback {
        boolean canStart;
        Activity activity;
        String result;
        PreviewInterface previewInterface;

        Callback(boolean canStart) {
            this.canStart = canStart;
        }

        @Override
        public boolean canStartPreview() {
            return canStart;
        }

        @Override
        public void onScanCodeSuccess(Activity activity, String result) {
            this.activity = activity;
            this.result = result;
        }

        @Override
        public void setPreviewInterface(PreviewInterface previewInterface) {
            this.previewInterface = previewInterface;
        }
    }

    @Before
    public void backCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera 0 is registered before every test so the screen has a camera to open; orientation
        // 90 is the clockwise turn its image needs to appear upright.
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
    }

    /** The game starts the scan screen; the screen's surface comes up. */
    static CaptureActivity open(Callback callback) throws Exception {
        Activity game = GameRun.start().get();
        ScanCodeUtil.startCaptureActivity(game, callback);
        // The game's start request is only recorded, so the intent is taken from it and the screen
        // is built by hand.
        Intent intent = shadowOf(game).getNextStartedActivity();
        CaptureActivity scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
        SurfaceView preview = scan.findViewById(id(scan, "bellefen_scancode_preview"));
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // No real surface is ever created, so each registered callback is told it exists; the list
        // is copied in case a callback changes it during the loop.
        for (SurfaceHolder.Callback surfaceCallback : new ArrayList<>(holder.getCallbacks())) {
            surfaceCallback.surfaceCreated(holder);
        }
        return scan;
    }

    static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** An NV21 frame, white, with the QR code of text (if any) drawn in its middle. */
    static byte[] frame(Camera.Size size, String text) throws Exception {
        // NV21 holds width*height luma bytes, then interleaved chroma at a quarter resolution, so
        // 640x480 needs 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, 0, size.width * size.height, (byte) 0xFF);
        // Luma 0xFF is white and chroma 0x80 is the neutral midpoint, so the frame carries no
        // colour.
        Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 0x80);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            // The preview must be at least 200 pixels each way, or left or top goes negative and
            // the writes fall outside the array.
            int left = (size.width - 200) / 2;
            int top = (size.height - 200) / 2;
            for (int y = 0; y < 200; y++) {
                for (int x = 0; x < 200; x++) {
                    if (code.get(x, y)) {
                        nv21[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return nv21;
    }

    @Test
    public void aFrameWithoutACodeAsksForTheNextAndACodeReachesTheGame() throws Exception {
        Callback callback = new Callback(true);
        CaptureActivity scan = open(callback);
        Camera camera = ReflectionHelpers.getField(scan.getCameraManager(), "mCamera");
        ShadowCamera shadowCamera = shadowOf(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();

        // An empty frame decodes to nothing; the test waits for the handler to queue a message
        // with what 2, then advances the main looper a second so delayed work runs before the next
        // frame.
        shadowCamera.invokePreviewCallback(frame(size, null));
        GameRun.await(() -> scan.getHandler().hasMessages(2));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // A random payload makes sure the result came from this frame and not from an earlier
        // test.
        String text = "scan-" + UUID.randomUUID();
        shadowCamera.invokePreviewCallback(frame(size, text));
        GameRun.await(() -> callback.result != null);
        assertEquals(text, callback.result);
        assertSame(scan, callback.activity);
        // The camera is released once a code has been read.
        assertTrue(shadowCamera.isReleased());
    }

    /** A back camera that another app holds. */
    @Implements(Camera.class)
    public static class BusyCamera extends ShadowCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    @Test
    @Config(shadows = BusyCamera.class)
    public void aBusyCameraLeavesTheScreenWithoutAPreviewAndCloseFinishes() throws Exception {
        CaptureActivity scan = open(new Callback(true));
        // The failed open leaves no camera stored, yet the close button must still finish the
        // screen.
        assertNull(ReflectionHelpers.getField(scan.getCameraManager(), "mCamera"));
        scan.findViewById(id(scan, "bellefen_scancode_iv_close")).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void thePreviewWaitsUntilTheGameAllowsItAndCloseFinishes() throws Exception {
        Callback callback = new Callback(false);
        CaptureActivity scan = open(callback);
        // While canStartPreview answers false, no finder rectangle is computed.
        assertNull(scan.getCameraManager().getFinderFrameRect());

        callback.canStart = true;
        // The game allows the preview through the interface the screen handed over in
        // setPreviewInterface; after that the finder rectangle exists.
        callback.previewInterface.startPreview();
        assertNotNull(scan.getCameraManager().getFinderFrameRect());

        scan.findViewById(id(scan, "bellefen_scancode_iv_close")).performClick();
        assertTrue(scan.isFinishing());
    }
}
