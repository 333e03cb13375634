/*
 * Application entry point that forces the US default locale before the parent's startup, then
 * initializes skin data, Capabilities and Analytics in that order.
 */
package com.bellefen.fcsdk.sdk;

import android.util.Log;

import bk.FixIdioma;

import com.bellefen.fcsdk.sdk.common.CommonApplication;
import com.bellefen.fcsdk.sdk.common.utils.Skin;
import com.bellefen.fcsdk.sdk.internal.Analytics;

import java.util.Locale;

public class FCSDKApplication extends CommonApplication {
    static {
        FixIdioma.cedo();
    }

    @Override
    public void onCreate() {
        // Set before super.onCreate so the parent's startup already sees the US locale.
        Locale.setDefault(Locale.US);
        FixIdioma.aplicar(this);
        super.onCreate();
        // An exception from any one step is logged and skips the steps after it.
        try {
            Log.d("FCApplication", "onCreate");
            Skin.initData(this);
            Capabilities.getInstance().init(this);

            Analytics.getInstance().init(this);

        } catch (Exception e) {
            Log.e("FCApplication", e.getMessage(), e);
        }
    }
}
