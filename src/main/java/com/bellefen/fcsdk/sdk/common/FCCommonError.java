/*
 * An immutable error value whose toString gives, for example, "INVALID_ARGUMENT: No share provider
 * for x".
 */
package com.bellefen.fcsdk.sdk.common;

/**
 * An error the SDK's common parts hand back to the game.
 */
public class FCCommonError {
    public final FCCommonErrorCode code;
    public final String message;

    public FCCommonError(FCCommonErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }
}
