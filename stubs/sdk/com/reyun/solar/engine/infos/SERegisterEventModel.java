/* Stand-in for the SolarEngine SDK's register event model (not served on Maven Central); only the members this app calls. */
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/** A register event, as given to SolarEngineManager.trackAppRegister. */
public class SERegisterEventModel {

    public final String registerType;
    public final String registerStatus;
    public final JSONObject customProperties;

    public SERegisterEventModel(String registerType, String registerStatus, JSONObject customProperties) {
        this.registerType = registerType;
        this.registerStatus = registerStatus;
        this.customProperties = customProperties;
    }
}
