/*
 * Runs the legacy camera for the code scanner and maps the on-screen scan box into preview-frame
 * coordinates. startPreview opens the back camera onto the given surface and picks the supported
 * preview size closest to the screen. It then sets the display orientation, resizes the
 * SurfaceView to fill the screen without distortion, and starts the preview and the autofocus
 * timer. requestPreviewFrame then asks for one frame at a time for the decode handler, and release
 * stops focusing, decoding and the camera. The two rectangle getters return null until a camera
 * has been opened, since the sizes they use are read then.
 */
package com.bellefen.scancode.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.bellefen.fcsdk.sdk.common.utils.DeviceUtil;
import com.bellefen.store.common.utils.StoreLog;

import java.util.regex.Pattern;

public final class CameraManager {

    private Camera mCamera;
    /**
     * True only between a successful startPreview and release; requestPreviewFrame checks it.
     */
    private boolean previewing;
    private final Context context;
    private final SurfaceView mSurfaceView;
    private final PreviewCallback mPreviewCallback;
    private final AutoFocusManager mAutoFocusTimer;
    /**
     * Side of the square scan box in dp; getFinderRectSize converts it to pixels.
     */
    private final static int FINDER_RECT_SIZE_DIP = 250;

    /**
     * Both rectangles are computed on first request and never reset, not even by release.
     */
    private Rect framingRect;
    private Rect framingRectInPreview;
    private Point screenResolution;
    /**
     * The chosen preview size, with the larger side first because it is matched against a
     * landscape-ordered screen size.
     */
    private Point cameraResolution;


    public CameraManager(Context context, SurfaceView surfaceView) {
        this.context = context;
        mSurfaceView = surfaceView;
        mPreviewCallback = new PreviewCallback();
        mAutoFocusTimer = new AutoFocusManager();
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw camera preview frames into.
     */
    private synchronized void openCamera(SurfaceHolder holder) {
        // Exceptions are only printed. If Camera.open fails, mCamera stays null, which
        // startPreview checks before going on.
        try {
            mCamera = Camera.open();
            mCamera.setPreviewDisplay(holder);
            mAutoFocusTimer.setCamera(mCamera);
            // Must run before setDesiredCameraParameters, which reads the cameraResolution set
            // here.
            initFromCameraParameters();
            setDesiredCameraParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void setDesiredCameraParameters() {
        Camera.Parameters parameters = mCamera.getParameters();
        StoreLog.d("Setting preview size: " + cameraResolution);
        mCamera.setDisplayOrientation(getDisplayOrientation());
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        mCamera.setParameters(parameters);
        int screenWidth = mSurfaceView.getWidth();
        int screenHeight = mSurfaceView.getHeight();

        int previewWidth;
        // In portrait the shorter side becomes the view width: a 1920x1080 preview is treated as
        // 1080 wide and 1920 high, so its ratio matches a portrait view.
        if (isPortrait()) {
            previewWidth = Math.min(cameraResolution.x, cameraResolution.y);
        } else {
            previewWidth = Math.max(cameraResolution.x, cameraResolution.y);
        }

        int previewHeight;
        if (isPortrait()) {
            previewHeight = Math.max(cameraResolution.x, cameraResolution.y);
        } else {
            previewHeight = Math.min(cameraResolution.x, cameraResolution.y);
        }
        setPreviewViewParameters(screenWidth, screenHeight, previewWidth, previewHeight);

    }


    /**
     * 设置相机显示方向
     */
    private int getDisplayOrientation() {
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isPortrait = false;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
        }

        int degrees = 0;
        if (isPortrait) {
            degrees = 0;
        } else {
            degrees = 90;
        }

        // Example: a sensor mounted at 90 gives (90 - 0 + 360) % 360 = 90 in portrait and (90 - 90
        // + 360) % 360 = 0 in landscape. Adding 360 keeps the result non-negative.
        Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
        Camera.getCameraInfo(0, cameraInfo);
        return (cameraInfo.orientation - degrees + 360) % 360;

    }


    /**
     * 相机预览view布局设置
     *
     * @param screenWidth   屏幕宽
     * @param screenHeight  屏幕高
     * @param previewWidth  相机宽
     * @param previewHeight 相机高
     */
    private void setPreviewViewParameters(int screenWidth, int screenHeight, int previewWidth, int previewHeight) {

        StoreLog.d("screenWidth:" + screenWidth + "/screenHeight:" + screenHeight + ", previewWidth: " + previewWidth + "-previewHeight:" + previewHeight);
        if (mSurfaceView != null) {
            // Scales the view to cover the whole area while keeping the preview's aspect ratio.
            // Example: a 1080x2340 view and a 1080x1920 preview give ratios 0.46 and 0.5625, so
            // the height stays 2340 and the width becomes 2340 * 0.5625 = 1316.
            float screenRatio = (float) screenWidth / screenHeight;
            float previewRatio = (float) previewWidth / previewHeight;
            int surfaceViewWidth;
            int surfaceViewHeight;
            if (screenRatio > previewRatio) {
                surfaceViewWidth = screenWidth;
                surfaceViewHeight = (int) (screenWidth / previewRatio);
            } else {
                surfaceViewWidth = (int) (screenHeight * previewRatio);
                surfaceViewHeight = screenHeight;
            }

            StoreLog.d("SurfaceView width: " + surfaceViewWidth + ", height: " + surfaceViewHeight + ", Preview width: " + previewWidth + ", height: " + previewHeight);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
            // Negative margins, here (1080 - 1316) / 2 = -118 at the start, center the oversized
            // view so equal parts are cropped on each side.
            layoutParams.setMargins(0, (screenHeight - surfaceViewHeight) / 2, 0, 0);
            layoutParams.setMarginStart((screenWidth - surfaceViewWidth) / 2);
            mSurfaceView.setLayoutParams(layoutParams);
        }

    }

    /**
     * Reads, one time, values from the camera that are needed by the app.
     */
    private void initFromCameraParameters() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        StoreLog.d("Screen size: " + screenResolution);


        Point screenResolutionForCamera = new Point();
        // A portrait screen of 1080x2340 becomes the target 2340x1080.
        screenResolutionForCamera.x = Math.max(screenResolution.x, screenResolution.y);
        screenResolutionForCamera.y = Math.min(screenResolution.x, screenResolution.y);
        Camera.Parameters parameters = mCamera.getParameters();
        cameraResolution = getCameraResolution(parameters, screenResolutionForCamera);
    }

    private Point getCameraResolution(Camera.Parameters parameters, Point screenResolution) {

        // The flattened parameter is a comma-separated list of WIDTHxHEIGHT entries. The singular
        // key is tried when the plural one is missing.
        String previewSizeValueString = parameters.get("preview-size-values");
        if (previewSizeValueString == null) {
            previewSizeValueString = parameters.get("preview-size-value");
        }

        Point cameraResolution = null;

        if (previewSizeValueString != null) {
            StoreLog.d("Preview-size-values parameters: " + previewSizeValueString);
            cameraResolution = findBestPreviewSizeValue(previewSizeValueString, screenResolution);

        }

        // When no size is listed or none parses, the screen size is used instead, so 2340x1080
        // becomes 2336x1080.
        if (cameraResolution == null) {
            // Ensure that the camera resolution is a multiple of 8, as the screen may not be.
            cameraResolution = new Point(
                    (screenResolution.x >> 3) << 3,
                    (screenResolution.y >> 3) << 3);
        }

        return cameraResolution;
    }

    private Point findBestPreviewSizeValue(CharSequence previewSizeValueString, Point screenResolution) {
        int bestX = 0;
        int bestY = 0;
        int diff = Integer.MAX_VALUE;
        Pattern pattern = Pattern.compile(",");
        String[] previewSizeValueStrings = pattern.split(previewSizeValueString);
        for (String previewSize : previewSizeValueStrings) {
            previewSize = previewSize.trim();
            int dimPosition = previewSize.indexOf('x');
            if (dimPosition < 0) {
                StoreLog.w("Bad preview-size: " + previewSize);
                continue;
            }
            int newX;
            int newY;
            try {
                newX = Integer.parseInt(previewSize.substring(0, dimPosition));
                newY = Integer.parseInt(previewSize.substring(dimPosition + 1));
            } catch (NumberFormatException nfe) {
                StoreLog.w("Bad preview-size: " + previewSize);
                continue;
            }
            // The distance is the sum of the absolute side differences. For a 2340x1080 target,
            // 1920x1080 scores 420 and 2400x1080 scores 60, so 2400x1080 wins. An exact match ends
            // the search at once, and on a tie the earlier entry is kept.
            int newDiff = Math.abs(newX - screenResolution.x) + Math.abs(newY - screenResolution.y);
            if (newDiff == 0) {
                bestX = newX;
                bestY = newY;
                break;
            }
            if (newDiff < diff) {
                bestX = newX;
                bestY = newY;
                diff = newDiff;
            }
        }

        // Returns null when no entry parsed, which lets getCameraResolution fall back.
        if (bestX > 0 && bestY > 0) {
            return new Point(bestX, bestY);
        }
        return null;
    }

    public boolean isPortrait() {
        Configuration configuration = context.getResources().getConfiguration();
        //configuration.orientation 值代表屏幕方向，1代表竖屏，2代表横屏
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private int getFinderRectSize(Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FINDER_RECT_SIZE_DIP, context.getResources().getDisplayMetrics());
    }

    /**
     * Tells the camera to start drawing preview frames.
     */
    public void startPreview(SurfaceHolder holder) {
        // Does nothing while previewing or when a camera is already open. release resets both, so
        // the next call opens the camera again.
        if (!previewing) {
            if (mCamera == null) {
                openCamera(holder);
                // Opening fails when the camera is busy or missing; nothing is previewed then.
                if (mCamera == null) {
                    return;
                }
                mCamera.startPreview();
                mAutoFocusTimer.start();
                previewing = true;
            }
        }
    }

    public void release() {
        if (mCamera != null) {
            // Clears the pending one-shot request and blocks any frame already in flight before
            // the camera is freed.
            mCamera.setOneShotPreviewCallback(null);
            mPreviewCallback.setCanDecode(false);
            mAutoFocusTimer.stop();
            previewing = false;
            mCamera.release();
            mCamera = null;
        }
    }


    /**
     * 取聚焦区域矩形
     */
    public synchronized Rect getFinderFrameRect() {
        if (framingRect == null) {
            if (screenResolution != null) {
                // 250 dp at density 3 is 750 px, so on a 1080x2340 screen the box spans 165 to 915
                // across and 795 to 1545 down.
                int width = getFinderRectSize(context);
                int height = getFinderRectSize(context);
                int leftOffset = (screenResolution.x - width) / 2;
                int topOffset = (screenResolution.y - height) / 2;
                framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);
                StoreLog.d("Finder frame rect: " + framingRect);
            }
        }
        return framingRect;
    }

    /**
     * Scales the screen box into preview pixels. In portrait the preview is sideways, so x scales
     * by camera height over screen width and y by camera width over screen height. With camera
     * 2400x1080 and screen 1080x2340, top 795 becomes 795 * 2400 / 2340 = 815.
     */
    public synchronized Rect getRealRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = getFinderFrameRect();
            if (framingRect != null) {
                Rect rect = new Rect(framingRect);
                if (cameraResolution != null && screenResolution != null) {
                    if (isPortrait()) {
                        rect.left = rect.left * cameraResolution.y / screenResolution.x;
                        rect.right = rect.right * cameraResolution.y / screenResolution.x;
                        rect.top = rect.top * cameraResolution.x / screenResolution.y;
                        rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;
                    } else {
                        rect.left = rect.left * cameraResolution.x / screenResolution.x;
                        rect.right = rect.right * cameraResolution.x / screenResolution.x;
                        // In landscape the box is also extended vertically by the status bar
                        // height at both top and bottom.
                        rect.top = rect.top * cameraResolution.y / screenResolution.y - getStatusBarHeight();
                        rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y + getStatusBarHeight();
                    }
                    // Cached only once both sizes are known; earlier calls return null and try
                    // again on the next call.
                    framingRectInPreview = rect;
                }
            }
        }
        return framingRectInPreview;
    }

    /**
     * 请求刷新预览帧
     *
     * @param handler The handler to send the message to.
     */
    public synchronized void requestPreviewFrame(Handler handler) {
        // A one-shot callback delivers a single frame, so this must be called again for each
        // further frame. It is ignored while not previewing.
        if (mCamera != null && previewing) {
            mPreviewCallback.setDecodeHandler(handler, cameraResolution);
            mCamera.setOneShotPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * 获取状态栏高度
     */
    public int getStatusBarHeight() {
        return DeviceUtil.getStatusBarHeight(context);
    }
}
