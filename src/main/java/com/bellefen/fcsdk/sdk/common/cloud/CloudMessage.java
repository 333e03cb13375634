/*
 * A mutable message record with a JSON form used on the cloud broadcast channel. toJson writes the
 * four fields and fromJson reads them back. CloudMessenger parses each incoming broadcast with
 * fromJson, while senders build a message, call toJson and pass the text to sendMessage.
 */
package com.bellefen.fcsdk.sdk.common.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message between the game on the cloud phone and the micro client on the player's phone.
 */
public class CloudMessage {
    private String id;
    private String type;
    private String payload;
    private boolean fromCloud;

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getPayload() {
        return payload;
    }

    public void setFromCloud(boolean fromCloud) {
        this.fromCloud = fromCloud;
    }

    public boolean isFromCloud() {
        return fromCloud;
    }

    /**
     * org.json's put drops a key whose value is null, so unset id, type or payload are left out of
     * the text rather than written as null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("type", type);
            json.put("payload", payload);
            json.put("fromCloud", fromCloud);
        } catch (JSONException e) {
            // put only fails on bad names or numbers, which these fixed keys and values never
            // produce, so the error is rethrown unchecked to spare callers a catch.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    static CloudMessage fromJson(String text) throws JSONException {
        JSONObject json = new JSONObject(text);
        CloudMessage message = new CloudMessage();
        // An absent key stays null rather than becoming an empty string, and an absent fromCloud
        // reads as false.
        message.id = json.optString("id", null);
        message.type = json.optString("type", null);
        message.payload = json.optString("payload", null);
        message.fromCloud = json.optBoolean("fromCloud");
        return message;
    }
}
