/*
 * A provider's bind outcome: method, parameters and credential on success, or an FCStoreError.
 */
package com.bellefen.store.common.callback;

import com.bellefen.store.common.utils.FCStoreError;

import java.util.Map;

public interface BindCallBack {
    void onSuccess(String bindMethod, Map<String, Object> params, String credential);

    void onError(FCStoreError error);
}
