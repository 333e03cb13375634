/* Stand-in for the QQ Connect SDK's UiError (not served on Maven Central); only the members this app calls. */
package com.tencent.tauth;

/** An error reported to IUiListener.onError. */
public class UiError {

    public final int errorCode;
    public final String errorMessage;

    /**
     * Unlike the SDK's UiError, there is no errorDetail field here.
     */
    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "UiError{errorCode=" + errorCode + ", errorMessage=" + errorMessage + "}";
    }
}
