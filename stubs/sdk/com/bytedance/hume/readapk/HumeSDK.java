/* Stand-in for the ByteDance Hume SDK's HumeSDK (not served on Maven Central); only the members this app calls. */
package com.bytedance.hume.readapk;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tells the channel the app was distributed through. The stand-in has no channel data written
 * into the APK, so it answers the package that installed the app, or "" when that is unknown.
 */
public class HumeSDK {

    private HumeSDK() {
    }

    @SuppressWarnings("deprecation")
    public static String getChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            return TextUtils.isEmpty(installer) ? "" : installer;
        } catch (IllegalArgumentException e) {
            // The package is not installed as far as the package manager knows.
            return "";
        }
    }
}
