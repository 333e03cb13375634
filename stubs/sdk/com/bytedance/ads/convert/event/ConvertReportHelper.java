/* Stand-in for the ByteDance conversion SDK's ConvertReportHelper (not served on Maven Central); only the members this app calls, plus what a run can read back. */
package com.bytedance.ads.convert.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends nothing anywhere. Every event reported is kept in reportedEvents, in order, with its
 * params as a JSON object: "log_in" and "register" with method and is_success, "purchase" with
 * content_type, content_name, content_id, content_num, payment_channel, currency, is_success and
 * currency_amount, and a custom event with the params it was given.
 */
public class ConvertReportHelper {

    public static final ConvertReportHelper INSTANCE = new ConvertReportHelper();

    /** The events reported so far, in call order. */
    public static final List<Event> reportedEvents = new CopyOnWriteArrayList<>();

    /** One reported event. */
    public static final class Event {

        public final String name;
        public final JSONObject params;

        Event(String name, JSONObject params) {
            this.name = name;
            this.params = params;
        }

        @Override
        public String toString() {
            return name + " " + params;
        }
    }

    private ConvertReportHelper() {
    }

    public void onLoginEvent(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        put(params, "method", method);
        put(params, "is_success", isSuccess);
        report("log_in", params);
    }

    public static void onEventRegister(String method, boolean isSuccess) {
        JSONObject params = new JSONObject();
        put(params, "method", method);
        put(params, "is_success", isSuccess);
        report("register", params);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId,
                                       int contentNum, String paymentChannel, String currency,
                                       boolean isSuccess, int currencyAmount) {
        JSONObject params = new JSONObject();
        put(params, "content_type", contentType);
        put(params, "content_name", contentName);
        put(params, "content_id", contentId);
        put(params, "content_num", contentNum);
        put(params, "payment_channel", paymentChannel);
        put(params, "currency", currency);
        put(params, "is_success", isSuccess);
        put(params, "currency_amount", currencyAmount);
        report("purchase", params);
    }

    /** Keeps the custom event with its params as given (null params are kept as null). */
    public static void onEventV3(String event, JSONObject params) {
        report(event, params);
    }

    private static void report(String name, JSONObject params) {
        reportedEvents.add(new Event(name, params));
    }

    private static void put(JSONObject params, String key, Object value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            // Only a non-finite number fails here, and these params hold none.
            throw new IllegalArgumentException(e);
        }
    }
}
