/*
 * Reports the screen's pixel size from the context's resource display metrics, as a fresh
 * two-element array with width at index 0.
 */
package com.ixnevio.gamecenter.utl;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * Screen size in pixels as {width, height}, following the current orientation.
     */
    public static int[] getScreentSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
