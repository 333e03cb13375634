/*
 * A single-method callback that returns one result and can be written as a lambda.
 */
package com.bellefen.fcsdk.sdk.common.domain.callback;

public interface FunctionalCallback<T> {
    void onComplete(T t);
}
