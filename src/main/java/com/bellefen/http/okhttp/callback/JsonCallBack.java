/*
 * HttpHelper.post answers each request through one of these methods, never both.
 */
package com.bellefen.http.okhttp.callback;

import com.bellefen.http.okhttp.exception.HttpError;

import org.json.JSONObject;

/**
 * The answer of a JSON request, on the main thread.
 */
public interface JsonCallBack {
    void onSuccess(JSONObject response);

    void onFailure(HttpError error);
}
