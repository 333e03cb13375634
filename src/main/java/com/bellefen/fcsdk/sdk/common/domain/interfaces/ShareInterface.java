/*
 * The contract FCSDK uses to drive a share provider. After reflection builds it, FCSDK calls init
 * and then onCreate, then forwards lifecycle calls; share runs only when the game names this
 * provider's settings key.
 */
package com.bellefen.fcsdk.sdk.common.domain.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;

/**
 * A share provider: FCSDK creates it from the settings and hands it the game's lifecycle.
 */
public interface ShareInterface {
    void init(Activity activity);

    boolean isAvailable(Context context);

    /**
     * The callback receives an error and a string; FCSDK itself passes an error with a null string
     * when no provider matches.
     */
    void share(Activity activity, ShareObject shareObject, FunctionalCallback2<FCCommonError, String> callback);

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
