/*
 * Only logs: init writes the package name and logEvent writes the event's text through FCLog.
 * Nothing is stored or sent.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;

/**
 * The SDK's own event log.
 */
public final class Analytics {
    private static final Analytics instance = new Analytics();

    public static Analytics getInstance() {
        return instance;
    }

    public void init(Context context) {
        FCLog.d("Analytics init: " + context.getPackageName());
    }

    public void logEvent(LogEvent event) {
        // Relies on LogEvent's toString for the logged text.
        FCLog.i("Analytics", "event: " + event);
    }
}
