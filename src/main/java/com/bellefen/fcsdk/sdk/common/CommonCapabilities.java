/*
 * Holds the parsed settings object for the whole process and reads single keys from it. Until init
 * runs, the settings are an empty object, so every getter returns an empty string or false. init
 * replaces the object wholesale, and other classes read providers and the cloud mode straight from
 * getSettings.
 */
package com.bellefen.fcsdk.sdk.common;

import org.json.JSONObject;

/**
 * The app's settings (assets/fcsdk_settings.json), as the SDK reads them.
 */
public final class CommonCapabilities {
    private static final CommonCapabilities instance = new CommonCapabilities();

    private JSONObject settings = new JSONObject();
    private String channelName;

    public static CommonCapabilities getInstance() {
        return instance;
    }

    /** Takes the settings; Capabilities hands in the settings file, a run may hand in others. */
    public void init(JSONObject settings) {
        this.settings = settings;
    }

    /** The whole settings, for the parts they name (providers, cloud mode). */
    public JSONObject getSettings() {
        return settings;
    }

    public String getStoreType() {
        // optString yields an empty string for an absent key, and so do the other string getters.
        return settings.optString("storeType");
    }

    public String getFcEnv() {
        return settings.optString("fcEnv");
    }

    public boolean isRegionCN() {
        // The comparison ignores case, so "cn" or "Cn" also count as CN, and an absent region
        // gives false.
        return "CN".equalsIgnoreCase(settings.optString("region"));
    }

    public String getStoreDomain() {
        return settings.optString("storeDomain");
    }

    public String getStoreEnv() {
        return settings.optString("storeEnv");
    }

    public String getStoreRegion() {
        return settings.optString("storeRegion");
    }

    public boolean isStoreSandbox() {
        // optBoolean gives false when the key is absent; FCSDK.purchase passes this value to each
        // pay provider's constructor.
        return settings.optBoolean("storeSandbox");
    }

    public String getProductKey() {
        return settings.optString("productKey");
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
