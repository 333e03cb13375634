/*
 * An immutable error value. For example, toString gives FCSDKError{code=404, message=Not Found},
 * and code -1 means no answer came.
 */
package com.bellefen.fcsdk.sdk;

/**
 * An error of the SDK's own requests: a code (the HTTP status, or -1 when no answer came) and a message.
 */
public class FCSDKError {
    public final int code;
    public final String message;

    public FCSDKError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "FCSDKError{code=" + code + ", message=" + message + "}";
    }
}
