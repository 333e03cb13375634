/*
 * A purchase ends with either a JSON result or an error code and message.
 */
package com.bellefen.store.common.callback;

import org.json.JSONObject;

public interface OnPurchase {
    void onSuccess(JSONObject result);

    void onError(int errorCode, String errorMsg);
}
