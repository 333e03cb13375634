/*
 * Static helpers for device and app facts: manifest meta-data, asset text, local IPv4 address,
 * Android ID, locale tag and app label. Failures in meta-data and IP lookup are logged and give
 * null or an empty string, while readAsset throws. Capabilities reads the settings file through
 * readAsset.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.bellefen.fcsdk.sdk.common.FCLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public final class AppUtil {

    private AppUtil() {
    }

    /** A meta-data value of the application, as a string; null when absent. */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Any meta-data type is turned into text, e.g. an integer 5 becomes "5".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            FCLog.e("meta-data " + key + ": " + e.getMessage());
            return null;
        }
    }

    /** The text of a file in the app's assets, as UTF-8. */
    public static String readAsset(Context context, String name) throws IOException {
        // try-with-resources closes the asset stream even if reading fails, and a missing asset
        // throws IOException to the caller.
        try (InputStream in = context.getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Decoding happens once after all bytes are gathered, so a multi-byte character split
            // across two 4096-byte chunks still decodes correctly.
            return out.toString("UTF-8");
        }
    }

    /** The device's first non-loopback IPv4 address, or "" when it has none. */
    public static String getIP(Context context) {
        try {
            // Returns the first match in the enumeration order, and any failure while enumerating
            // is logged and ends in the empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            FCLog.e("getIP: " + e.getMessage());
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The device language as language-country, e.g. zh-CN. */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // A locale without a country gives a trailing dash, e.g. "en-", and after FixIdioma.cedo
        // the result is "en-US".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
