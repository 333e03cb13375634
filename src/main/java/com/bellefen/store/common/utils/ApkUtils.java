/*
 * Checks for two apps by package name. getPackageInfo throws NameNotFoundException when a package
 * is absent, which is read as false. From Android 11 onward, the manifest must list these packages
 * under <queries>, or they always look absent.
 */
package com.bellefen.store.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApkUtils {

    private ApkUtils() {
    }

    public static boolean isQQInstalled(Context context) {
        return isInstalled(context, "com.tencent.mobileqq");
    }

    public static boolean isWechatInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
