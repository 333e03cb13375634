/*
 * Connects the store's payment flow to Alipay: purchase posts item details to a server URL
 * supplied in the params, takes the returned orderInfo, and either runs the Alipay SDK locally or,
 * when the cloud runtime is active, relays the order to the micro client. Both paths end the same
 * way: a raw result string is posted to mHandler on the main looper, which parses it and reports
 * to the OnPurchase saved by the latest purchase call. mId is shared between the sender and the
 * cloud message listener, so that only the reply to the newest relayed request is accepted. Event
 * logging runs alongside each step and swallows its own exceptions.
 */
package com.bellefen.store.fcstore.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessage;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.URLUtils;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;
import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.interfaces.PayProvider;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.MessageUtils;
import com.bellefen.store.common.utils.StoreLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class AlipayProvider implements PayProvider {

    /**
     * Both come from the paymentInfo given to the constructor and are sent unchanged with every
     * purchase-info request; optString makes a missing key an empty string.
     */
    private final String mType;
    private final String mSubType;
    private final Activity mActivity;
    /**
     * Replaced on every purchase call and read when the result arrives, so only the most recent
     * caller is notified.
     */
    private OnPurchase mOnPurchase;
    /**
     * Correlation id of the pending relayed request; stays null until the first relay, so the
     * listener can accept nothing before then.
     */
    private String mId;

    /**
     * Result status values matched by mHandler; any other status falls through to the generic
     * failure branch.
     */
    interface StatusCode {
        String SUCCESS = "9000";
        String PROCESSING = "8000";
        String UNKNOWN = "6004";
        String CANCELLED = "6001";
    }

    public AlipayProvider(Activity activity, JSONObject paymentInfo, boolean isSandbox) {
        StoreLog.d("paymentInfo: " + paymentInfo + ", sandbox: " + isSandbox);
        mType = paymentInfo.optString("type");
        mSubType = paymentInfo.optString("subtype");
        mActivity = activity;
        // The listener is registered once per instance, but it only acts after
        // sendMsgToMicroClient has set mId.
        addMessageListener();
    }

    private void addMessageListener() {
        CloudMessenger.getInstance().addMessageListener(message -> {
            // Only handle replies from the micro client that match the pending request id
            String id = mId;
            // Messages flagged as from the cloud are skipped; outgoing requests carry that flag,
            // so only replies without it can match.
            if (message != null && !message.isFromCloud()
                    && id != null && id.equals(message.getId())) {
                Message msg = new Message();
                msg.obj = message.getPayload();
                // The payload is handed to the main-looper handler, the same route the local SDK
                // result takes.
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Field initializers run before the constructor body, so the handler exists before
     * addMessageListener can route anything to it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is always a String here, either the PayTask result or a cloud reply payload.
            PayResult payResult = new PayResult((String) msg.obj);
            StoreLog.d("Alipay purchase result: " + payResult);
            switch (payResult.getResultStatus()) {
                case StatusCode.SUCCESS:
                    StoreLog.d("Purchase success.");
                    logPurchaseSuccess(payResult);
                    onPurchaseSuccess(payResult);
                    break;
                // PROCESSING and UNKNOWN also show a short toast but then follow the same logging
                // and success callback as SUCCESS.
                case StatusCode.PROCESSING:
                    Toast.makeText(mActivity.getApplicationContext(), "支付结果确认中",
                            Toast.LENGTH_SHORT).show();
                    StoreLog.w("Confirming pay result.");
                    logPurchaseSuccess(payResult);
                    onPurchaseSuccess(payResult);
                    break;
                case StatusCode.UNKNOWN:
                    Toast.makeText(mActivity.getApplicationContext(), "支付结果未知",
                            Toast.LENGTH_SHORT).show();
                    StoreLog.w("Unknown pay result.");
                    logPurchaseSuccess(payResult);
                    onPurchaseSuccess(payResult);
                    break;
                // Cancellation reports error code 1002, while every unmatched status reports 1001.
                case StatusCode.CANCELLED:
                    StoreLog.e("User canceled");
                    logPurchaseFailed(payResult, "User cancel");
                    onPurchaseFailed(1002, payResult);
                    break;
                default:
                    StoreLog.e("Purchase failed");
                    logPurchaseFailed(payResult, "Purchase failed");
                    onPurchaseFailed(1001, payResult);
                    break;
            }
        }
    };

    @Override
    public void purchase(final Activity activity, JSONObject params, final OnPurchase onPurchase) {
        StoreLog.d("purchase, params: " + params);
        // Saved before the network call so it is set by the time either result path reaches
        // mHandler.
        mOnPurchase = onPurchase;
        getPurchaseInfo(params, new GetPurchaseInfoCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String orderInfo = response.optString("orderInfo");
                // Chooses the delivery route each time, so the same instance can switch between
                // relaying and the local SDK.
                if (CloudMessenger.getInstance().isCloudRunning(activity)) {
                    sendMsgToMicroClient(orderInfo);
                } else {
                    doAlipay(activity, orderInfo);
                }
            }

            @Override
            public void onError(FCStoreError fcStoreError) {
                // Only the error message text is passed on, under code 1001, the same code used
                // for an unmatched payment status.
                mOnPurchase.onError(1001, fcStoreError.getErrorMsg());
            }
        });
    }

    private void sendMsgToMicroClient(String orderInfo) {
        // A fresh UUID per request makes any late reply to an earlier request fail the listener's
        // id check.
        mId = UUID.randomUUID().toString();
        CloudMessage cloudMessage = new CloudMessage();
        cloudMessage.setType("AliPay");
        cloudMessage.setPayload(orderInfo);
        cloudMessage.setFromCloud(true);
        cloudMessage.setId(mId);
        CloudMessenger.getInstance().sendMessage(cloudMessage.toJson());
    }

    private void doAlipay(final Activity activity, String orderInfo) {
        // The pay call runs on a new thread, not the caller's, and its result is posted back to
        // mHandler rather than handled here.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            String result = alipay.pay(orderInfo, true);

            Message msg = new Message();
            msg.obj = result;
            mHandler.sendMessage(msg);
        };
        StoreLog.d("Call AliPay SDK successfully: orderInfo: " + orderInfo);
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Example: itemName "Gems" and description "100 gems" give {subject=Gems, body=100 gems};
     * missing keys become empty strings.
     */
    private Map<String, String> getPayInfo(JSONObject params) {
        Map<String, String> payInfoMap = new HashMap<>();
        payInfoMap.put("subject", params.optString("itemName"));
        payInfoMap.put("body", params.optString("description"));
        return payInfoMap;
    }

    /**
     * The server URL comes from the params key purchaseInfoAPI rather than from a field, so each
     * call can target a different endpoint.
     */
    private void getPurchaseInfo(JSONObject params, final GetPurchaseInfoCallback callback) {
        Map<String, Object> request = new HashMap<>();
        request.put("type", mType);
        request.put("subtype", mSubType);
        request.put("transactionId", params.optString("dTransactionId"));
        // The map is wrapped in a JSONObject, so payinfo is sent as a nested object rather than a
        // flat string.
        request.put("payinfo", new JSONObject(getPayInfo(params)));
        StoreLog.d("getPurchaseInfo request: " + request);
        String url = params.optString("purchaseInfoAPI");
        HttpHelper.obtain().post(url, request, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                StoreLog.d("getPurchaseInfo success. response: " + response);
                logPurchaseInfoSuccess();
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(HttpError error) {
                // The HTTP error is wrapped for the caller, while the log records the network code
                // and the message pulled from the same error.
                FCStoreError fcStoreError = new FCStoreError(error, FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR);
                StoreLog.e("getPurchaseInfo error. errorMsg: " + fcStoreError.getErrorMsg());
                logPurchaseInfoError(error.networkCode(), MessageUtils.getErrorMsgFromHttpError(error));
                callback.onError(fcStoreError);
            }
        });
    }

    private void logPurchaseInfoSuccess() {
        try {
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_SUCCESS, null);
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    private void logPurchaseInfoError(int code, String msg) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject memo = new JSONObject();
            memo.put("code", code);
            memo.put("message", msg);
            jsonObject.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_ERROR, jsonObject.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    @Override
    public void consume(Activity activity, JSONObject purchaseInfo, String orderId, OnConsume onConsume) {
        if (onConsume != null) {
            onConsume.onSuccess(purchaseInfo);
        }
    }

    @Override
    public void storeRecovery(Activity activity, List<Map<String, Object>> itemList, OnStoreRecovery onStoreRecovery) {
    }

    @Override
    public void getCurrencyCode(Activity activity, List<Map<String, Object>> list, OnGetCurrencyCode onGetCurrencyCode) {
    }

    @Override
    public String getPaymentIconResId() {
        // Returns a resource name, not a numeric id.
        return "bellefen_store_pay_icon_alipay";
    }

    @Override
    public boolean skipNotify() {
        return false;
    }

    @Override
    public void onCreate(Activity activity) {
        StoreLog.d("onCreate");
    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        StoreLog.d("onDestroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        StoreLog.d("onActivityResult. requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        StoreLog.d("onRequestPermissionsResult. requestCode: " + requestCode);
    }

    public interface GetPurchaseInfoCallback {
        void onSuccess(JSONObject purchaseInfo);

        void onError(FCStoreError error);
    }

    /**
     * Builds {"memo":{payType, store_transaction_id, code, price}}; transaction id and price come
     * from the out_trade_no and total_fee fields of the result string, and any exception is only
     * logged.
     */
    private void logPurchaseSuccess(PayResult payResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject memo = new JSONObject();
            if (payResult != null) {
                memo.put("payType", "alipay");
                // If the result is null, stringToMap returns null and the memo keeps only payType.
                Map<String, String> map = stringToMap(payResult.getResult());
                if (map != null) {
                    memo.put("store_transaction_id", map.get("out_trade_no"));
                    memo.put("code", payResult.getResultStatus());
                    memo.put("price", map.get("total_fee"));
                }
            }
            jsonObject.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_THIRD_PARTY_PAY_SUCCESS, jsonObject.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Unlike the success log, this records the SDK memo and the given message instead of fields
     * parsed from the result.
     */
    private void logPurchaseFailed(PayResult payResult, String message) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject memo = new JSONObject();
            if (payResult != null) {
                memo.put("payType", "alipay");
                memo.put("code", payResult.getResultStatus());
                memo.put("message", message);
                memo.put("memo", payResult.getMemo());
            }
            jsonObject.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_THIRD_PARTY_PAY_ERROR, jsonObject.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Example: "out_trade_no=A1&total_fee=9.00" gives {out_trade_no=A1, total_fee=9.00}. A pair
     * with no "=" or with more than one "=", such as "a=b=c", is dropped; a null input throws
     * inside the try and returns null.
     */
    private Map<String, String> stringToMap(String formParams) {
        try {
            String[] pairs = formParams.split("&");
            // split always returns at least one element, so for non-null input a map is always
            // returned, possibly empty.
            if (pairs.length > 0) {
                Map<String, String> map = new HashMap<>();
                for (String pair : pairs) {
                    String[] keyValue = pair.split("=");
                    if (keyValue.length == 2) {
                        map.put(keyValue[0], keyValue[1]);
                    }
                }
                return map;
            }
        } catch (Exception e) {
            FCLog.e(e.getMessage());
        }
        return null;
    }

    private void onPurchaseSuccess(PayResult payResult) {
        Map<String, Object> map = new HashMap<>();
        // The result string is parsed by URLUtils.parseFormParams here, not by stringToMap, so its
        // handling of edge cases can differ from the logged values.
        map.put("result", URLUtils.parseFormParams(payResult.getResult()));
        map.put("resultStatus", payResult.getResultStatus());
        map.put("memo", payResult.getMemo());
        mOnPurchase.onSuccess(new JSONObject(map));
    }

    private void onPurchaseFailed(int errorCode, PayResult payResult) {
        Map<String, Object> map = new HashMap<>();
        map.put("result", URLUtils.parseFormParams(payResult.getResult()));
        map.put("resultStatus", payResult.getResultStatus());
        map.put("memo", payResult.getMemo());
        // Same fields as the success payload, but passed as a JSON string together with the error
        // code.
        mOnPurchase.onError(errorCode, new JSONObject(map).toString());
    }
}
