/* Stand-in for the SolarEngine SDK's initialization callback (not served on Maven Central); only the members this app calls. */
package com.reyun.solar.engine;

/** Receives the outcome of SolarEngineManager.initialize: 0 on success, another code on failure. */
public interface OnInitializationCallback {

    void onInitializationCompleted(int result);
}
