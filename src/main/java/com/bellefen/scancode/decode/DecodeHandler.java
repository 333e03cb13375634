/*
 * Decodes camera preview frames on the decode thread's looper. A frame message (what 1) carries
 * the bytes and frame size. The bytes are turned a quarter turn when the activity is in portrait,
 * cropped to the camera manager's preview rectangle, binarized and read by a MultiFormatReader
 * configured with the thread's hints. The outcome goes back to the activity's handler as an
 * immediate success (what 3) or as a failure delayed by one second (what 2), which paces the
 * retries. A quit message (what 4) ends this thread's looper.
 */
package com.bellefen.scancode.decode;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bellefen.scancode.ui.CaptureActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Map;

public final class DecodeHandler extends Handler {

    private final CaptureActivity activity;
    private final MultiFormatReader multiFormatReader;

    public DecodeHandler(CaptureActivity activity, Map<DecodeHintType, Object> hints) {
        // Constructed inside DecodeThread.run after Looper.prepare, so myLooper is the decode
        // thread's looper and all decoding stays off the UI thread.
        super(Looper.myLooper());
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what)  {
            // decode a preview frame
            case 1:
                byte[] data = (byte[]) message.obj;
                int width = message.arg1;
                int height = message.arg2;
                decode(data, width, height);
                break;
            // quit the decode looper
            case 4:
                Looper.myLooper().quit();
                break;
            default:
                break;
        }
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source;
        if (activity.isPortrait()) {
            // Portrait frames are rotated and then described with width and height swapped, e.g. a
            // 640x480 frame becomes 480 wide and 640 tall.
            byte[] rotatedData = getRotatedData(data, width, height);
            source = buildLuminanceSource(rotatedData, height, width);
        } else {
            source = buildLuminanceSource(data, width, height);
        }
        Result rawResult = getDecodeResult(source);
        sendDecodeResult(rawResult);
    }

    private void sendDecodeResult(Result rawResult) {
        // The handler is null once the activity has been destroyed; the result is then dropped and
        // the scan loop stops.
        Handler handler = activity.getHandler();
        if (handler != null) {
            Message message = Message.obtain();
            if (rawResult != null) {
                // decode succeeded
                message.what = 3;
                message.obj = rawResult;
                handler.sendMessage(message);
            } else {
                // decode failed, retry later
                message.what = 2;
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    private PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int dataWidth, int dataHeight) {
        PlanarYUVLuminanceSource source = null;
        try {
            // The rectangle is applied to the frame as passed in, so in portrait it indexes the
            // rotated frame. A null rectangle or any exception yields a null source, which
            // getDecodeResult treats as a failed frame.
            Rect rect = activity.getCameraManager().getRealRectInPreview();
            if (rect != null) {
                source = new PlanarYUVLuminanceSource(data, dataWidth, dataHeight,
                        rect.left, rect.top, rect.width(),
                        rect.height(), false);
            }
        } catch (Exception ignored) {
        }
        return source;
    }

    private byte[] getRotatedData(byte[] data, int width, int height) {
        byte[] rotatedData = new byte[data.length];
        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                // Pixel (x, y) moves to row x, column height-1-y, a clockwise quarter turn of the
                // luminance plane; e.g. with width 4 and height 2, (0,0) lands at index 1 and
                // (3,1) at index 6. Only the first width*height bytes of the copy are written; the
                // rest stay zero.
                rotatedData[x * height + height - y - 1] = data[y * width + x];
            }
        }
        return rotatedData;
    }

    private Result getDecodeResult(PlanarYUVLuminanceSource source) {
        Result rawResult = null;
        if (source != null) {
            try {
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                // A ReaderException means no code was found in this frame and leaves the result
                // null, which is reported as a failure.
                rawResult = multiFormatReader.decodeWithState(binaryBitmap);
            } catch (ReaderException ignored) {
            } finally {
                // The reader is reset after every attempt, successful or not, so no state carries
                // over to the next frame.
                multiFormatReader.reset();
            }
        } else {
            multiFormatReader.reset();
        }
        return rawResult;
    }
}
