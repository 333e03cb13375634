/*
 * Decodes Base64 text to a string. Bad padding makes Base64.decode throw IllegalArgumentException,
 * and byte sequences that aren't valid UTF-8 become replacement characters.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class MD5 {

    private MD5() {
    }

    /** The UTF-8 text that a Base64 string holds. */
    public static String decodeFromBase64(String base64) {
        return new String(Base64.decode(base64, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
