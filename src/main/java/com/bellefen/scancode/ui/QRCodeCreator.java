/*
 * Encodes text as a QR code with ZXing and copies the module matrix into an ARGB bitmap pixel by
 * pixel.
 */
package com.bellefen.scancode.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bellefen.store.common.utils.StoreLog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws a QR code.
 */
public final class QRCodeCreator {

    private QRCodeCreator() {
    }

    /** The QR code of content, width x height, black on white; null when it can't be encoded. */
    public static Bitmap getQRCodeBitmap(String content, int width, int height) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets non-ASCII text be encoded, and MARGIN 1 keeps a one-module quiet zone instead
        // of ZXing's wider default.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored in row-major order: pixel (x=3, y=2) in a 100-wide image
                    // goes to index 2*100+3 = 203.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            StoreLog.e("QR code: " + e.getMessage());
            return null;
        }
    }
}
