/* Stand-in for the SolarEngine SDK's SolarEngineConfig (not served on Maven Central); only the members this app calls. */
package com.reyun.solar.engine;

/** Options for SolarEngineManager.initialize; the app uses the defaults, and the stand-in has no others. */
public class SolarEngineConfig {

    private SolarEngineConfig() {
    }

    public static class Builder {

        public SolarEngineConfig build() {
            return new SolarEngineConfig();
        }
    }
}
