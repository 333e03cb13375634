/*
 * Records each stage of the QR-code payment as a purchase event through StoreEventLogger: fetching
 * the payment info, the server notify result and the final purchase outcome, each with a success
 * and an error variant. The notify and pay methods put tx_id and sku at the top level and the
 * details under a "memo" object. The purchase-info methods send either the raw server response or
 * a memo of code and message. Any exception while building or sending is caught and only written
 * to StoreLog, so logging never interrupts the payment flow.
 */
package com.bellefen.store.fcstore.pay.wechat.qr.code;

import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.utils.StoreLog;

import org.json.JSONObject;

/**
 * Holds no state, so one instance can serve every call, and its methods need no particular call
 * order.
 */
public class PurchaseLogger {

    /**
     * Sends the whole purchase-info response unchanged as the event payload. A null response
     * throws inside the try and is only logged.
     */
    public void logPurchaseInfoSuccess(JSONObject purchaseInfo) {
        try {
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_SUCCESS, purchaseInfo.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Unlike the other error variants, this one carries no tx_id or sku, only memo.code and
     * memo.message, since no order object is passed in.
     */
    public void logPurchaseInfoError(int errorCode, String errorMessage) {
        try {
            JSONObject json = new JSONObject();
            JSONObject memoJson = new JSONObject();
            memoJson.put("code", errorCode);
            // A null errorMessage leaves "message" out of memo, because org.json's put with a null
            // value removes the key.
            memoJson.put("message", errorMessage);
            json.put("memo", memoJson);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_ERROR, json.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Example: purchase {transactionId:"t1", sku:"s1", dTransactionId:"d1", currency:"CNY",
     * price:"6"} with payResult {payType:"wechat_qr_code"} gives
     * {"tx_id":"t1","sku":"s1","memo":{"store_transaction_id":"d1","currencyCode":"CNY","price":"6","payType":"wechat_qr_code"}}.
     */
    public void logNotifySuccess(JSONObject purchase, JSONObject payResult) {
        try {
            JSONObject json = new JSONObject();
            JSONObject memoJson = new JSONObject();
            // optString yields "" for a missing key, so absent fields appear as empty strings
            // rather than being dropped. A null purchase drops tx_id and sku entirely.
            if (purchase != null) {
                json.put("tx_id", purchase.optString("transactionId"));
                json.put("sku", purchase.optString("sku"));
                memoJson.put("store_transaction_id", purchase.optString("dTransactionId"));
                memoJson.put("currencyCode", purchase.optString("currency"));
                memoJson.put("price", purchase.optString("price"));
            }
            if (payResult != null) {
                memoJson.put("payType", payResult.optString("payType"));
            }
            json.put("memo", memoJson);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_NOTIFY_SUCCESS, json.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * In the error variants, store_transaction_id is read from payResult. In the success variants
     * it is read from purchase, so a null payResult drops it only from error events.
     */
    public void logNotifyError(int errorCode, String message, JSONObject purchase, JSONObject payResult) {
        try {
            JSONObject json = new JSONObject();
            JSONObject memoJson = new JSONObject();
            if (purchase != null) {
                json.put("tx_id", purchase.optString("transactionId"));
                json.put("sku", purchase.optString("sku"));
                memoJson.put("currencyCode", purchase.optString("currency"));
                memoJson.put("price", purchase.optString("price"));
            }
            if (payResult != null) {
                memoJson.put("store_transaction_id", payResult.optString("store_transaction_id"));
                memoJson.put("payType", payResult.optString("payType"));
            }
            // code and message are added unconditionally and last, so they appear even when both
            // JSON arguments are null.
            memoJson.put("code", errorCode);
            memoJson.put("message", message);
            json.put("memo", memoJson);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_NOTIFY_ERROR, json.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Same payload as logNotifySuccess, sent as D_PURCHASE_SUCCESS. The provider calls both
     * methods in turn for a single result.
     */
    public void logPaySuccess(JSONObject purchase, JSONObject payResult) {
        try {
            JSONObject json = new JSONObject();
            JSONObject memoJson = new JSONObject();
            if (purchase != null) {
                json.put("tx_id", purchase.optString("transactionId"));
                json.put("sku", purchase.optString("sku"));
                memoJson.put("store_transaction_id", purchase.optString("dTransactionId"));
                memoJson.put("currencyCode", purchase.optString("currency"));
                memoJson.put("price", purchase.optString("price"));
            }
            if (payResult != null) {
                memoJson.put("payType", payResult.optString("payType"));
            }
            json.put("memo", memoJson);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_PURCHASE_SUCCESS, json.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

    /**
     * Mirrors logNotifyError under D_PURCHASE_ERROR, and the provider passes the same code and
     * message to both.
     */
    public void logPayError(int errorCode, String message, JSONObject purchase, JSONObject payResult) {
        try {
            JSONObject json = new JSONObject();
            JSONObject memoJson = new JSONObject();
            if (purchase != null) {
                json.put("tx_id", purchase.optString("transactionId"));
                json.put("sku", purchase.optString("sku"));
                memoJson.put("currencyCode", purchase.optString("currency"));
                memoJson.put("price", purchase.optString("price"));
            }
            if (payResult != null) {
                memoJson.put("store_transaction_id", payResult.optString("store_transaction_id"));
                memoJson.put("payType", payResult.optString("payType"));
            }
            memoJson.put("code", errorCode);
            memoJson.put("message", message);
            json.put("memo", memoJson);
            StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_PURCHASE_ERROR, json.toString());
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
    }

}
