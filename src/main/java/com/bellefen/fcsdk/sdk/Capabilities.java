/*
 * Loads assets/fcsdk_settings.json, parses it and hands the object to CommonCapabilities. It must
 * run before FCSDK.onCreate or anything else reads the settings. A missing file or text that is
 * not valid JSON throws out of init.
 */
package com.bellefen.fcsdk.sdk;

import android.content.Context;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;

import org.json.JSONObject;

/**
 * Reads the app's settings file from assets into {@link CommonCapabilities}.
 */
public final class Capabilities {
    public static final String SETTINGS_FILE = "fcsdk_settings.json";

    private static final Capabilities instance = new Capabilities();

    public static Capabilities getInstance() {
        return instance;
    }

    public void init(Context context) throws Exception {
        CommonCapabilities.getInstance().init(new JSONObject(AppUtil.readAsset(context, SETTINGS_FILE)));
    }
}
