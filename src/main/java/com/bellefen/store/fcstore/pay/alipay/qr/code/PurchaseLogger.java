/*
 * Builds JSON event payloads for each stage of the QR-code purchase and passes them as strings to
 * `StoreEventLogger.logPurchaseEvent` under separate event names. Every method catches all
 * exceptions, including the checked `JSONException` from `put`, and only writes them to
 * `StoreLog.e`, so logging never interrupts the payment flow. The notify and pay methods come in
 * matching pairs that build the same payload and differ only in the event name, so a change to one
 * payload shape usually belongs in its twin.
 */
package com.bellefen.store.fcstore.pay.alipay.qr.code;

import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.utils.StoreLog;

import org.json.JSONObject;

public class PurchaseLogger {

    /**
     * Logs the purchase-info server response unchanged.
     */
    public void logPurchaseInfoSuccess(JSONObject jsonObject) {
        try {
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_SUCCESS, jsonObject.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Payload is just a `memo` holding the code and message.
     */
    public void logPurchaseInfoError(int errorCode, String errorMsg) {
        try {
            JSONObject logMsg = new JSONObject();
            JSONObject memo = new JSONObject();
            memo.put("code", errorCode);
            memo.put("message", errorMsg);
            logMsg.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_ERROR, logMsg.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * `tx_id` comes from `transactionId` and `store_transaction_id` from `dTransactionId`, which
     * are two different fields of the purchase data. Price is copied as a string through
     * `optString`. Either argument may be null, and its fields are then omitted.
     */
    public void logNotifySuccess(JSONObject data, JSONObject payResult) {
        try {
            JSONObject logMsg = new JSONObject();
            JSONObject memo = new JSONObject();

            if (data != null) {
                logMsg.put("tx_id", data.optString("transactionId"));
                logMsg.put("sku", data.optString("sku"));
                memo.put("store_transaction_id", data.optString("dTransactionId"));
                memo.put("currencyCode", data.optString("currency"));
                memo.put("price", data.optString("price"));
            }
            if (payResult != null) {
                memo.put("payType", payResult.optString("payType"));
            }

            logMsg.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_NOTIFY_SUCCESS, logMsg.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Unlike the success variant, this one takes `store_transaction_id` from `payResult`;
     * `getPayResult` copies it from `dTransactionId`, so the value is the same. The error code and
     * message are added to `memo` even when both objects are null.
     */
    public void logNotifyError(int errorCode, String errorMsg, JSONObject data, JSONObject payResult) {
        try {
            JSONObject logMsg = new JSONObject();
            JSONObject memo = new JSONObject();

            if (data != null) {
                logMsg.put("tx_id", data.optString("transactionId"));
                logMsg.put("sku", data.optString("sku"));
                memo.put("currencyCode", data.optString("currency"));
                memo.put("price", data.optString("price"));
            }
            if (payResult != null) {
                memo.put("store_transaction_id", payResult.optString("store_transaction_id"));
                memo.put("payType", payResult.optString("payType"));
            }

            memo.put("code", errorCode);
            memo.put("message", errorMsg);

            logMsg.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_NOTIFY_ERROR, logMsg.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Same payload as `logNotifySuccess`, logged as the purchase-success event.
     */
    public void logPaySuccess(JSONObject data, JSONObject payResult) {
        try {
            JSONObject logMsg = new JSONObject();
            JSONObject memo = new JSONObject();

            if (data != null) {
                logMsg.put("tx_id", data.optString("transactionId"));
                logMsg.put("sku", data.optString("sku"));
                memo.put("store_transaction_id", data.optString("dTransactionId"));
                memo.put("currencyCode", data.optString("currency"));
                memo.put("price", data.optString("price"));
            }
            if (payResult != null) {
                memo.put("payType", payResult.optString("payType"));
            }

            logMsg.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_PURCHASE_SUCCESS, logMsg.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Same payload as `logNotifyError`, logged as the purchase-error event.
     */
    public void logPayError(int errorCode, String errorMsg, JSONObject data, JSONObject payResult) {
        try {
            JSONObject logMsg = new JSONObject();
            JSONObject memo = new JSONObject();

            if (data != null) {
                logMsg.put("tx_id", data.optString("transactionId"));
                logMsg.put("sku", data.optString("sku"));
                memo.put("currencyCode", data.optString("currency"));
                memo.put("price", data.optString("price"));
            }
            if (payResult != null) {
                memo.put("store_transaction_id", payResult.optString("store_transaction_id"));
                memo.put("payType", payResult.optString("payType"));
            }

            memo.put("code", errorCode);
            memo.put("message", errorMsg);

            logMsg.put("memo", memo);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_PURCHASE_ERROR, logMsg.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }
}
