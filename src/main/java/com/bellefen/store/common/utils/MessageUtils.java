/*
 * Formats an HttpError as text, so an error with code 500 and message "timeout" reads "[500]
 * timeout".
 */
package com.bellefen.store.common.utils;

import com.bellefen.http.okhttp.exception.HttpError;

public final class MessageUtils {

    private MessageUtils() {
    }

    /** The failed request's message, with its status code. */
    public static String getErrorMsgFromHttpError(HttpError error) {
        return "[" + error.networkCode() + "] " + error.getMessage();
    }
}
