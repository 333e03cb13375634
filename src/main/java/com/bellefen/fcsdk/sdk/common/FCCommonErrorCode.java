/*
 * The kinds of error that FCCommonError can carry.
 */
package com.bellefen.fcsdk.sdk.common;

public enum FCCommonErrorCode {
    INVALID_ARGUMENT,
    SYSTEM_ERROR,
    USER_CANCEL
}
