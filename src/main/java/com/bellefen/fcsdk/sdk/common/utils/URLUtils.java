/*
 * Parses a query or form string into a map of decoded keys and values.
 */
package com.bellefen.fcsdk.sdk.common.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public final class URLUtils {

    private URLUtils() {
    }

    /** Splits form parameters (a=1&b=2) into a map; values are URL-decoded. */
    public static Map<String, String> parseFormParams(String form) {
        Map<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(form)) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Splits at the first '=', so values may contain '=': "a=b=c" gives a -> "b=c". A pair
            // that starts with '=' has no key and is dropped, and a later duplicate key overwrites
            // an earlier one.
            if (eq > 0) {
                params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            } else if (!pair.isEmpty()) {
                params.put(decode(pair), "");
            }
        }
        return params;
    }

    /** Form decoding: '+' stands for a space, then %XX escapes. */
    private static String decode(String value) {
        // '+' is replaced before decoding, so an encoded %2B stays a literal plus.
        return Uri.decode(value.replace('+', ' '));
    }
}
