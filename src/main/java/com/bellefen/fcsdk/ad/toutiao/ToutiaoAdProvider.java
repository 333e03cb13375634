/*
 * Routes ad-SDK setup, event tracking and resume/pause either to the ByteDance conversion SDK on
 * this device or, when a cloud session is running, into a JSON message sent through
 * CloudMessenger. init, trackEvent, onResume and onPause each check isCloudRunning first, and in
 * the cloud branch nothing is reported through BDConvert or ConvertReportHelper locally. Local
 * init reads the channel from HumeSDK and stores it in CommonCapabilities, then initSdk starts
 * BDConvert and calls onResume. trackEvent sends login, register and purchase to dedicated reports
 * and passes every other non-empty name through as a custom event.
 */
package com.bellefen.fcsdk.ad.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessage;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;

import org.json.JSONObject;

/**
 * The class to provide toutiao ad sdk functions.
 */
public class ToutiaoAdProvider implements AdInterface {
    /**
     * Reported as the method name for both login and register events.
     */
    private static final String LOGIN_METHOD = "FCSDK";

    @Override
    public void init(Activity activity, JSONObject config) {
        FCLog.i("Init Toutiao ad: " + (config == null ? "" : config));

        // In cloud mode the raw config is forwarded and the channel is neither read nor stored on
        // this device.
        if (CloudMessenger.getInstance().isCloudRunning(activity)) {
            sendMsgToMicroClient("init", config, null);
            return;
        }

        // The channel is stored in CommonCapabilities before the SDK starts, so it is already
        // available once BDConvert runs.
        String channelName = HumeSDK.getChannel(activity);
        CommonCapabilities.getInstance().setChannelName(channelName);
        FCLog.d("The channel name is: " + channelName);
        initSdk(activity, config);
    }

    @Override
    public void trackEvent(Activity activity, String event, JSONObject params) {
        FCLog.i("Tracking event: " + event + "  params: " + params);

        if (CloudMessenger.getInstance().isCloudRunning(activity)) {
            sendMsgToMicroClient("trackEvent", params, event);
            return;
        }

        // A null or empty event name is only logged, and nothing is reported.
        if (!TextUtils.isEmpty(event)) {
            // Matching is exact and case-sensitive, so "Login" falls to the default branch and
            // goes out as a custom event.
            switch (event) {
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
                    trackCustomizeEvent(activity, event, params);
                    break;
            }
        } else {
            FCLog.i("Failed to track " + event + "because the event name is null.");
        }
    }

    /**
     * Starts BDConvert with both the application and the activity, then runs onResume, which
     * forwards to the cloud only if a cloud session is running when it re-checks.
     */
    public void initSdk(Activity activity, JSONObject config) {
        BDConvert.INSTANCE.init(activity.getApplication(), activity);
        onResume(activity);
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
        FCLog.d("onResume");

        // On this device there is no lifecycle work; the call is only forwarded in cloud mode.
        if (CloudMessenger.getInstance().isCloudRunning(activity)) {
            sendMsgToMicroClient("onResume", null, null);
        }
    }

    @Override
    public void onPause(Activity activity) {
        FCLog.d("onPause");

        if (CloudMessenger.getInstance().isCloudRunning(activity)) {
            sendMsgToMicroClient("onPause", null, null);
        }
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

    /**
     * params is ignored; the login is always reported as successful.
     */
    private void trackLogin(JSONObject params) {
        ConvertReportHelper.INSTANCE.onLoginEvent(LOGIN_METHOD, true);

        FCLog.i("Toutiao log_in event tracked.");
        FCLog.i_a("Toutiao 登录打点成功");
    }

    private void trackRegister(JSONObject params) {
        ConvertReportHelper.onEventRegister(LOGIN_METHOD, true);

        FCLog.i("Toutiao register event tracked.");
        FCLog.i_a("Toutiao 注册打点成功");
    }

    private void trackPurchase(JSONObject params) {
        // With null params no purchase is reported and nothing is logged.
        if (params != null) {
            // Missing keys fall back to org.json defaults: "" for strings and 0 for quantity.
            // "sku" becomes the content id, "itemName" the content name and "itemDesc" the content
            // type.
            String orderId = params.optString("sku");
            int quantity = params.optInt("quantity");
            double revenue = params.optDouble("revenue", 0);
            String currency = params.optString("currency");
            String skuId = params.optString("itemName");
            String skuType = params.optString("itemDesc");

            // Revenue is rounded to the nearest whole unit, so 6.5 becomes 7 and 6.49 becomes 6; a
            // fractional price cannot be reported exactly.
            int amount = (int) (Math.round(revenue));
            // The payment channel is sent as an empty string and the purchase as successful.
            ConvertReportHelper.onEventPurchase(skuType, skuId, orderId,
                    quantity, "", currency, true, amount);

            FCLog.i("Toutiao purchase event tracked.\ncontent_type: " + skuType
                    + "\ncontent_name: " + skuId
                    + "\ncontent_id: " + orderId
                    + "\ncontent_num: " + quantity
                    + "\npayment_channel: " + ""
                    + "\ncurrency: " + currency
                    + "\nis_success: " + true
                    + "\ncurrency_amount: " + amount
            );

            FCLog.i_a("Toutiao 支付打点成功，sku: " + orderId);
        }
    }

    private void trackCustomizeEvent(Activity activity, String event, JSONObject params) {
        // The caller's params, possibly null, are passed through unchanged.
        ConvertReportHelper.onEventV3(event, params);

        FCLog.i("Toutiao '" + event + "' event tracked.");
        FCLog.i_a("Toutiao 自定义打点 " + event + " 成功");
    }

    /**
     * Wraps a call as {method, eventName, params} and tags it "ToutiaoAd"; org.json's put drops a
     * key whose value is null, so lifecycle messages carry only "method".
     */
    private void sendMsgToMicroClient(String method, JSONObject params, String eventName) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", method);
            jsonObject.put("eventName", eventName);
            jsonObject.put("params", params);

            CloudMessage cMsg = new CloudMessage();
            cMsg.setType("ToutiaoAd");
            cMsg.setPayload(jsonObject.toString());
            cMsg.setFromCloud(true);

            CloudMessenger.getInstance().sendMessage(cMsg.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
