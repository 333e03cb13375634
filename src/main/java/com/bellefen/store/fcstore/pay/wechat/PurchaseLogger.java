/*
 * Turns the outcome of each payment stage into a purchase event for StoreEventLogger. The stages
 * are fetching the server order info and the third-party payment itself, each with a success and
 * an error variant. Error and payment events carry a JSON string whose memo object holds the
 * details, and the payment events also tag payType as wechat. Every method catches any Exception
 * and only logs its message, so a logging failure does not reach the caller.
 */
package com.bellefen.store.fcstore.pay.wechat;

import com.bellefen.store.common.event.StoreEventLogger;
import com.bellefen.store.common.event.StoreLogEvent;
import com.bellefen.store.common.utils.StoreLog;

import org.json.JSONObject;

public class PurchaseLogger {

  public PurchaseLogger() {}

  public void logPurchaseInfoSuccess() {
    try {
      // The info-success event sends no memo, so its detail argument is null.
      StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_SUCCESS, null);
    } catch (Exception e) {
      StoreLog.e(e.getMessage());
    }
  }

  public void logPurchaseInfoError(int errorCode, String errorMessage) {
    try {
      JSONObject json = new JSONObject();
      JSONObject memo = new JSONObject();
      // For errorCode 404 and message "x", the logged string is a memo object holding code 404 and
      // message "x".
      memo.put("code", errorCode);
      memo.put("message", errorMessage);
      json.put("memo", memo);
      StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_GET_PAY_INFO_ERROR, json.toString());
    } catch (Exception e) {
      StoreLog.e(e.getMessage());
    }
  }

  public void logPurchaseSuccess() {
    try {
      JSONObject json = new JSONObject();
      JSONObject memo = new JSONObject();
      memo.put("payType", "wechat");
      json.put("memo", memo);
      StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_THIRD_PARTY_PAY_SUCCESS, json.toString());
    } catch (Exception e) {
      StoreLog.e(e.getMessage());
    }
  }

  public void logPurchaseFailed(int errorCode, String errorMessage) {
    try {
      JSONObject json = new JSONObject();
      JSONObject memo = new JSONObject();
      memo.put("payType", "wechat");
      memo.put("code", errorCode);
      memo.put("message", errorMessage);
      json.put("memo", memo);
      StoreEventLogger.logPurchaseEvent(StoreLogEvent.D_THIRD_PARTY_PAY_ERROR, json.toString());
    } catch (Exception e) {
      StoreLog.e(e.getMessage());
    }
  }
}
