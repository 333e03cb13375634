/*
 * AsyncJob calls onResult, and calls onError only if onResult throws.
 */
package com.bellefen.store.common.async;

public interface Callback {
    void onError(Exception e);

    void onResult(Object result);
}
