/*
 * Registers the cloud broadcast receiver once per process; subclasses must call super.onCreate so
 * that this registration happens.
 */
package com.bellefen.fcsdk.sdk.common;

import android.app.Application;

import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;

/**
 * Base application of the SDK: sets up what every part shares.
 */
public class CommonApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CloudMessenger.getInstance().init(this);
    }
}
