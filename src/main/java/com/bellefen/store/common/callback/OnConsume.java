/*
 * Consumption reports only success, with a JSON result; there is no error method.
 */
package com.bellefen.store.common.callback;

import org.json.JSONObject;

public interface OnConsume {
    void onSuccess(JSONObject result);
}
