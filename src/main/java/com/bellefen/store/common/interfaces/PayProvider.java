/*
 * Purchase, consume, recovery and currency lookups take the current Activity and report through
 * callbacks. Unlike LoginProvider, every lifecycle method here receives the Activity.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * A payment method: FCSDK creates the one a payment names and hands it the game's lifecycle.
 */
public interface PayProvider {
    void purchase(Activity activity, JSONObject params, OnPurchase onPurchase);

    void consume(Activity activity, JSONObject purchaseInfo, String orderId, OnConsume onConsume);

    /**
     * storeRecovery and getCurrencyCode both take their items as lists of maps of named values.
     */
    void storeRecovery(Activity activity, List<Map<String, Object>> itemList, OnStoreRecovery onStoreRecovery);

    void getCurrencyCode(Activity activity, List<Map<String, Object>> list, OnGetCurrencyCode onGetCurrencyCode);

    /**
     * The payment icon is named by a String rather than an int resource id.
     */
    String getPaymentIconResId();

    boolean skipNotify();

    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Takes the same arguments as Activity.onRequestPermissionsResult, plus the Activity itself.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
