/* Stand-in for the SolarEngine SDK's custom event model (not served on Maven Central); only the members this app calls. */
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/** A custom event, as given to SolarEngineManager.track. */
public class SECustomEventModel {

    public final String eventName;
    public final JSONObject presetProperties;
    public final JSONObject customProperties;

    public SECustomEventModel(String eventName, JSONObject presetProperties, JSONObject customProperties) {
        this.eventName = eventName;
        this.presetProperties = presetProperties;
        this.customProperties = customProperties;
    }
}
