/* Stand-in for the SolarEngine SDK's login event model (not served on Maven Central); only the members this app calls. */
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/** A login event, as given to SolarEngineManager.trackAppLogin. */
public class SELoginEventModel {

    public final String loginType;
    public final String loginStatus;
    public final JSONObject customProperties;

    public SELoginEventModel(String loginType, String loginStatus, JSONObject customProperties) {
        this.loginType = loginType;
        this.loginStatus = loginStatus;
        this.customProperties = customProperties;
    }
}
