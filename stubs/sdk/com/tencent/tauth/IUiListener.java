/* Stand-in for the QQ Connect SDK's result listener (not served on Maven Central); only the members this app calls. */
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ login or share. Tencent.onActivityResultData calls exactly one of
 * onComplete, onError or onCancel per handled result; the stand-in never calls onWarning.
 */
public interface IUiListener {

    /** The request succeeded; the stand-in passes a JSONObject with QQ's response. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
