/*
 * Screen-size helpers: dp-to-pixel rounding, and the status bar height, which is 0 when the
 * platform has no such resource.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;

public final class DeviceUtil {

    private DeviceUtil() {
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
