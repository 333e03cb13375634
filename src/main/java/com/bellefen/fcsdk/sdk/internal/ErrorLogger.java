/*
 * Logs the message followed directly by the error text with no separator, so callers supply their
 * own.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.FCLog;

public final class ErrorLogger {

    private ErrorLogger() {
    }

    public static void log(FCSDKError error, String message) {
        FCLog.e(message + error);
    }
}
