/*
 * Connects the app's ad interface to the SolarEngine analytics SDK. init reads "appKey" from the
 * params, pre-initializes the SDK, tags the Android ID as a super property and then initializes it
 * asynchronously. Success is recorded in sdkInitialized together with the store type. trackEvent
 * routes "login", "register" and "purchase" to typed SolarEngine events, and those are dropped
 * until initialization succeeds; any other name becomes a lower-cased custom event. The lifecycle
 * callbacks do nothing.
 */
package com.bellefen.fcsdk.ad.solarengine;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.reyun.solar.engine.OnInitializationCallback;
import com.reyun.solar.engine.SolarEngineConfig;
import com.reyun.solar.engine.SolarEngineManager;
import com.reyun.solar.engine.infos.SECustomEventModel;
import com.reyun.solar.engine.infos.SELoginEventModel;
import com.reyun.solar.engine.infos.SEPurchaseEventModel;
import com.reyun.solar.engine.infos.SERegisterEventModel;

import org.json.JSONObject;

public class SolarEngineAdProvider implements AdInterface {
    /**
     * Set only by the initialization callback on result 0; until then login, register and purchase
     * events are silently skipped.
     */
    private boolean sdkInitialized = false;
    /**
     * Filled on successful initialization and passed into the login and register models; purchase
     * events take "storeType" from their own params instead.
     */
    String storeType = "";

    @Override
    public void init(final Activity activity, JSONObject params) {
        FCLog.i("Init solarengine: " + (params == null ? "" : params));

        String appKey = "";
        if (params != null) {
            // optString returns "" for a missing key, so a null or key-less params passes an empty
            // key to the SDK.
            appKey = params.optString("appKey");
        }
        try {
            // preInit runs before the super property is set and before initialize.
            SolarEngineManager.getInstance().preInit(activity.getApplicationContext(), appKey);
            String androidId = AppUtil.getAndroidId(activity);
            FCLog.d("AndroidId: " + androidId);

            // The fc_device_id super property is set only when an Android ID is available.
            if (!TextUtils.isEmpty(androidId)) {
                SolarEngineManager.getInstance().setSuperProperties(activity, "fc_device_id", androidId);
            }

            SolarEngineConfig config = new SolarEngineConfig.Builder().build();

            SolarEngineManager.getInstance().initialize(activity.getApplicationContext(), appKey, config, new OnInitializationCallback() {
                @Override
                public void onInitializationCompleted(int result) {
                    // Any nonzero result is logged and leaves sdkInitialized false.
                    if (result == 0) {
                        sdkInitialized = true;
                        storeType = CommonCapabilities.getInstance().getStoreType();
                        FCLog.i("SolarEngine init done. storeType: " + storeType);
                    } else {
                        FCLog.e("SolarEngine init failed: " + result);
                    }
                }
            });
        } catch (Throwable e) {
            // Throwable is caught, so even linkage errors from the SDK only log, and the provider
            // stays uninitialized.
            FCLog.e("SolarEngine init failed: " + e.getMessage());
        }
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void trackEvent(Activity activity, String eventName, JSONObject params) {
        FCLog.i("SolarEngine event: " + eventName + "  params: " + params);
        if (!TextUtils.isEmpty(eventName)) {
            // Matching is exact and case-sensitive, so "Login" goes to the custom branch and is
            // sent as custom event "login".
            switch (eventName) {
                case "login":
                    trackLogin(params);
                    break;
                case "register":
                    trackRegister(params);
                    break;
                case "purchase":
                    trackPurchase(params);
                    break;
                default:
                    trackCustomizeEvent(eventName, params);
                    break;
            }
        } else {
            // Covers both null and empty names; nothing is sent.
            FCLog.i("Failed to track " + eventName + "because the event name is null.");
        }
    }

    private void trackRegister(JSONObject params) {
        if (sdkInitialized) {
            // The store type is whatever the init callback stored, and "success" is always passed
            // as the second argument.
            SERegisterEventModel seRegisterEventModel = new SERegisterEventModel(storeType, "success", params);
            SolarEngineManager.getInstance().trackAppRegister(seRegisterEventModel);
        }
    }

    private void trackLogin(JSONObject params) {
        if (sdkInitialized) {
            SELoginEventModel seLoginEventModel = new SELoginEventModel(storeType, "success", params);
            SolarEngineManager.getInstance().trackAppLogin(seLoginEventModel);
        }
    }

    private void trackPurchase(JSONObject params) {
        if (sdkInitialized) {
            try {
                // A null params throws inside this try and is only logged.
                double revenue = params.optDouble("revenue", 0d);
                String orderId = params.optString("orderId");
                int quantity = params.optInt("quantity");
                // The amount is revenue times quantity, e.g. revenue 6.0 and quantity 2 give 12.0;
                // a missing quantity defaults to 0 and gives 0.
                float solarEnginePurchaseAmount = (float) revenue * quantity;
                String solarEngineIsoCurrencyCode = params.optString("currency");
                String solarEngineAppStoreName = params.optString("storeType");
                String solarEngineSKID = params.optString("productId");
                // productId is passed for both the fifth and sixth arguments.
                SEPurchaseEventModel sePurchaseEventModel = new SEPurchaseEventModel(orderId, solarEnginePurchaseAmount, solarEngineIsoCurrencyCode, solarEngineAppStoreName, solarEngineSKID, solarEngineSKID, quantity, 1, "", params);
                SolarEngineManager.getInstance().trackPurchase(sePurchaseEventModel);
                FCLog.i("SolarEngine purchase event tracked.\n" + "ORDER_ID: " + orderId + "\nAMOUNT: " + revenue + "\nCURRENCY: " + solarEngineIsoCurrencyCode + "\nSTORE_TYPE: " + solarEngineAppStoreName);
            } catch (Exception e) {
                FCLog.e("Failed to track SolarEngine purchase event: " + e.getMessage());
            }
        }
    }

    private void trackCustomizeEvent(String event, JSONObject params) {
        // Unlike the three typed events, this runs without checking sdkInitialized, and it passes
        // an empty JSONObject before the caller's params.
        SECustomEventModel eventModel = new SECustomEventModel(event.toLowerCase(),
                new JSONObject(), params);
        SolarEngineManager.getInstance().track(eventModel);
    }
}
