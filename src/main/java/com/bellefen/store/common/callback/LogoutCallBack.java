/*
 * Logout reports only success with a message; there is no error method.
 */
package com.bellefen.store.common.callback;

public interface LogoutCallBack {
    void onSuccess(String message);
}
