/*
 * Wraps one value and, on each start, posts a task to the main looper that passes the value to the
 * callback.
 */
package com.bellefen.store.common.async;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands a value to a callback later, on the main thread; what the callback throws reaches its onError.
 */
public final class AsyncJob {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Object value;

    private AsyncJob(Object value) {
        this.value = value;
    }

    public static AsyncJob wrapper(Object value) {
        return new AsyncJob(value);
    }

    public void start(Callback callback) {
        // The task is posted even when start is called on the main thread, so the callback never
        // runs before start returns.
        MAIN.post(() -> {
            try {
                callback.onResult(value);
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }
}
