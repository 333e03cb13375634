/*
 * Immutable error whose code always comes from a DErrorType; the HTTP constructor only extends the
 * message.
 */
package com.bellefen.store.common.utils;

import com.bellefen.http.okhttp.exception.HttpError;

/**
 * An error of the store: its type's code, and its message (the server's, when a request failed).
 */
public class FCStoreError {
    private final int errorCode;
    private final String errorMsg;

    public enum DErrorType {
        /**
         * Codes are grouped by area: 1xxx for authorization, 2xxx for payment.
         */
        STORE_AUTH_ERROR(1001, "Authorization failed"),
        STORE_AUTH_CANCEL(1002, "Authorization cancelled"),
        PAYMENT_GET_PURCHASE_INFO_ERROR(2001, "Failed to get the purchase info");

        private final int errorCode;
        private final String errorMsg;

        DErrorType(int errorCode, String errorMsg) {
            this.errorCode = errorCode;
            this.errorMsg = errorMsg;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }
    }

    public FCStoreError(DErrorType type) {
        // Code and message are copied from the type, so two errors of the same type are identical.
        this.errorCode = type.getErrorCode();
        this.errorMsg = type.getErrorMsg();
    }

    public FCStoreError(HttpError error, DErrorType type) {
        this.errorCode = type.getErrorCode();
        // The HTTP status is not kept as the code: PAYMENT_GET_PURCHASE_INFO_ERROR gives 2001 and
        // "Failed to get the purchase info: " followed by the text MessageUtils returns.
        this.errorMsg = type.getErrorMsg() + ": " + MessageUtils.getErrorMsgFromHttpError(error);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
