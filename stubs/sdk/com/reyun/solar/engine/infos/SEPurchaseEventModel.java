/* Stand-in for the SolarEngine SDK's purchase event model (not served on Maven Central); only the members this app calls. */
package com.reyun.solar.engine.infos;

import org.json.JSONObject;

/** A purchase event, as given to SolarEngineManager.trackPurchase. */
public class SEPurchaseEventModel {

    public final String orderId;
    public final float amount;
    public final String currency;
    public final String storeName;
    public final String productId;
    public final String productName;
    public final int quantity;
    /** 1 for a completed purchase. */
    public final int status;
    public final String failReason;
    public final JSONObject customProperties;

    public SEPurchaseEventModel(String orderId, float amount, String currency, String storeName,
                                String productId, String productName, int quantity, int status,
                                String failReason, JSONObject customProperties) {
        this.orderId = orderId;
        this.amount = amount;
        this.currency = currency;
        this.storeName = storeName;
        this.productId = productId;
        this.productName = productName;
        this.quantity = quantity;
        this.status = status;
        this.failReason = failReason;
        this.customProperties = customProperties;
    }
}
