/*
 * A single-method callback that returns two values together.
 */
package com.bellefen.fcsdk.sdk.common.domain.callback;

public interface FunctionalCallback2<A, B> {
    void onComplete(A a, B b);
}
