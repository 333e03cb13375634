/*
 * The contract FCSDK uses to drive an ad provider. After reflection builds the provider, FCSDK
 * calls init with the provider's object from the "ads" settings, then onCreate, and later forwards
 * the activity's lifecycle calls.
 */
package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

/**
 * An ad-attribution provider: FCSDK creates it from the settings and hands it the game's lifecycle.
 */
public interface AdInterface {
    void init(Activity activity, JSONObject config);

    /**
     * FCSDK.trackEvent passes every game event to every ad provider.
     */
    void trackEvent(Activity activity, String event, JSONObject params);

    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
