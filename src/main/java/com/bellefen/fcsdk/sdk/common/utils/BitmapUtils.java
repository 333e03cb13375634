/*
 * Static helpers that write a bitmap to a JPEG file, shrink one to fit a size cap, and draw a
 * drawable into a new bitmap. Every call works only on the bitmap it is given and keeps no state
 * between calls.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** Writes the bitmap as JPEG to path; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            // If the folders can't be made, opening the stream below throws, and the catch turns
            // that into false.
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            FCLog.e("saveBitmap: " + e.getMessage());
            return false;
        }
    }

    /** A copy of the bitmap, scaled down so that it holds at most maxSizeKb kilobytes. */
    public static Bitmap zoomImage(double maxSizeKb, Bitmap bitmap) {
        double sizeKb = bitmap.getByteCount() / 1024.0;
        if (sizeKb <= maxSizeKb) {
            // Even when no scaling is needed, a new immutable copy is returned, so the caller
            // always owns a bitmap separate from the input.
            return bitmap.copy(bitmap.getConfig(), false);
        }
        // Byte count grows with area, so each side scales by the square root of the ratio: a 400
        // KB bitmap capped at 100 KB gives sqrt(0.25) = 0.5, which halves width and height.
        float scale = (float) Math.sqrt(maxSizeKb / sizeKb);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
