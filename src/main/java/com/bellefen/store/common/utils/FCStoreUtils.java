/*
 * Reads the running app's package name and its installed version name from a Context.
 */
package com.bellefen.store.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class FCStoreUtils {

    private FCStoreUtils() {
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        // Asks the package manager about this very package with no flags; a NameNotFoundException
        // yields an empty string instead of propagating.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
