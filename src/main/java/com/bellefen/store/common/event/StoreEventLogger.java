/*
 * Joins the event name and the message: D_NOTIFY_ERROR with "timeout" logs "D_NOTIFY_ERROR:
 * timeout" at info level.
 */
package com.bellefen.store.common.event;

import com.bellefen.store.common.utils.StoreLog;

/**
 * Logs the store's purchase events.
 */
public final class StoreEventLogger {

    private StoreEventLogger() {
    }

    public static void logPurchaseEvent(StoreLogEvent event, String message) {
        StoreLog.i(event + ": " + message);
    }
}
