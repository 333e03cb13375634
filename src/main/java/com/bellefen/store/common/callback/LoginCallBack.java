/*
 * A login ends in success, an FCStoreError, or a separate cancellation.
 */
package com.bellefen.store.common.callback;

import com.bellefen.store.common.utils.FCStoreError;

public interface LoginCallBack {
    void onSuccess(String loginMethod, String credential);

    void onError(FCStoreError error);

    void onCancel();
}
