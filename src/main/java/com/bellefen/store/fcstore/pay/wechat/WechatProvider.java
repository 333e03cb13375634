/*
 * Implements the store's PayProvider for WeChat. purchase asks a server for an order, then either
 * launches the WeChat app with it or, when CloudMessenger reports the cloud as running, forwards
 * the order as a cloud message. In direct mode the result comes back through WXPayEntryActivity;
 * in cloud mode it arrives as a reply caught by the listener registered in the constructor. Both
 * paths reach the caller through the static mOnPurchase set at purchase time, and cloud replies
 * are matched by the static mId. Because each purchase overwrites both, only the most recent
 * purchase can receive a result.
 */
package com.bellefen.store.fcstore.pay.wechat;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessage;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;
import com.bellefen.store.common.interfaces.PayProvider;
import com.bellefen.store.common.utils.MessageUtils;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.wechat.sdk.WeChatInitializer;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class WechatProvider implements PayProvider {

  /**
   * Correlation id of the latest order forwarded to the cloud. It is null until
   * sendMsgToMicroClient runs, and the listener ignores every message while it is null.
   * WXPayEntryActivity copies it into its reply.
   */
  static String mId;
  /**
   * Static so WXPayEntryActivity, which the SDK starts separately, can reach the callback of the
   * last purchase call; each purchase replaces it.
   */
  static OnPurchase mOnPurchase;
  private final Activity mActivity;
  /**
   * Created only when the cloud is not running; it stays null in cloud mode, which both
   * availability checks below allow for.
   */
  private IWXAPI mWechatApi;
  private PurchaseLogger mLogger;
  private final FCResources mResource;
  private final String mType;
  private final String mSubType;

  /**
   * paymentInfo supplies type and subtype, which are sent with every order request; optString
   * gives an empty string if a key is missing. The cloud check is made once here, so the choice
   * between a message listener and an SDK instance is fixed for this provider, while purchase
   * re-checks the cloud on every call.
   */
  public WechatProvider(Activity activity, JSONObject paymentInfo, boolean sandbox) {
    StoreLog.d("Instantiate, paymentInfo: " + paymentInfo.toString());
    mActivity = activity;
    mResource = FCResources.getInstance(activity);
    mType = paymentInfo.optString("type");
    mSubType = paymentInfo.optString("subtype");
    mLogger = new PurchaseLogger();
    if (CloudMessenger.getInstance().isCloudRunning(activity)) {
      addMessageListener();
    } else {
      mWechatApi = WeChatInitializer.init(activity);
    }
  }

  /**
   * Handles replies to forwarded orders. A message is ignored when it is null, when it is marked
   * as from the cloud (as this provider's own outgoing orders are), or when its id differs from
   * mId. A payload with a result object is reported as success. Otherwise its code and message go
   * to onError, where optInt gives 0 if code is absent. A reply with code 1002 and message "Wechat
   * pay canceled" reaches the caller as onError(1002, "Wechat pay canceled").
   */
  private void addMessageListener() {
    CloudMessenger.getInstance().addMessageListener(cloudMessage -> {
      if (cloudMessage == null || cloudMessage.isFromCloud() || mId == null || !mId.equals(cloudMessage.getId())) {
        return;
      }
      try {
        JSONObject jsonObject = new JSONObject(cloudMessage.getPayload());
        JSONObject result = jsonObject.optJSONObject("result");
        if (result != null) {
          if (mOnPurchase != null) {
            mOnPurchase.onSuccess(jsonObject.optJSONObject("result"));
          }
        } else {
          int code = jsonObject.optInt("code");
          String message = jsonObject.optString("message");
          if (mOnPurchase != null) {
            mOnPurchase.onError(code, message);
          }
        }
      } catch (Exception e) {
        // A payload that is not valid JSON ends as onError with code 1001 and the parser's
        // message.
        if (mOnPurchase != null) {
          mOnPurchase.onError(1001, e.getMessage());
        }
      }
    });
  }

  @Override public void onCreate(Activity activity) {
    StoreLog.d("onCreate");
  }

  @Override public void onResume(Activity activity) {
    // no - op
  }

  @Override public void onStop(Activity activity) {
    // no - op
  }

  @Override public void onDestroy(Activity activity) {
    StoreLog.d("onDestroy");
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    StoreLog.d("onActivityResult. requestCode=" + requestCode + ", resultCode=" + resultCode);
  }

  @Override public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    StoreLog.i("onRequestPermissionsResult(). requestCode=" + requestCode);
  }

  @Override
  public void purchase(Activity activity, JSONObject purchaseParams, OnPurchase onPurchase) {
    StoreLog.d("purchase params: " + purchaseParams);
    // Stored before any check, so the error paths below and the later asynchronous results all use
    // this callback.
    mOnPurchase = onPurchase;
    String errorMsg;
    // In cloud mode the local app checks are skipped because mWechatApi was never created; the
    // order is fetched and then forwarded.
    if (CloudMessenger.getInstance().isCloudRunning(activity)) {
      getPurchaseInfo(activity, purchaseParams);
    } else {
      // Both failures show a localized toast, log a failed purchase and report 1001 without
      // contacting the server.
      if (!isWXAppInstalled()) {
        errorMsg = "Can't do Wechat purchase since Wechat is not installed";
        StoreLog.e(errorMsg);
        ToastUtils.toast(mActivity, mResource.getString("bellefen_store_payment_wechat_error_message_no_wechat"));
        mLogger.logPurchaseFailed(1001, errorMsg);
        mOnPurchase.onError(1001, errorMsg);
      } else if (!isPurchaseAvailable()) {
        errorMsg = "Payment is not supported in this version of Wechat APP!";
        StoreLog.w(errorMsg);
        ToastUtils.toast(mActivity, mResource.getString("bellefen_store_payment_wechat_error_message_payment_not_supported"));
        mLogger.logPurchaseFailed(1001, errorMsg);
        mOnPurchase.onError(1001, errorMsg);
      } else {
        getPurchaseInfo(activity, purchaseParams);
      }
    }
  }

  @Override public boolean skipNotify() {
    return false;
  }

  private boolean isWXAppInstalled() {
    return mWechatApi != null && mWechatApi.isWXAppInstalled();
  }

  private boolean isPurchaseAvailable() {
    // Compares the API level supported by the installed app with the SDK's minimum level for
    // payment.
    return mWechatApi != null && mWechatApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
  }

  /**
   * Builds the payinfo object sent to the order server: the device IP, the fixed trade type APP
   * and the item name as body.
   */
  private JSONObject getPayInfo(Activity activity, String itemName) {
    Map<String, String> payInfo = new HashMap<>();
    payInfo.put("ip", AppUtil.getIP(activity));
    payInfo.put("trade_type", "APP");
    payInfo.put("body", itemName);
    return new JSONObject(payInfo);
  }

  /**
   * Posts type, subtype, transactionId and payinfo to the URL in purchaseParams under
   * purchaseInfoAPI; a missing key becomes an empty string through optString. The response is
   * handled asynchronously, so purchase returns before any result.
   */
  private void getPurchaseInfo(Activity activity, JSONObject purchaseParams) {
    String getOrderMsg = mResource.getString("bellefen_store_payment_wechat_message_get_order");
    ToastUtils.toast(mActivity, getOrderMsg);
    StoreLog.d(getOrderMsg);
    String transactionId = purchaseParams.optString("dTransactionId");
    String itemName = purchaseParams.optString("itemName");
    String purchaseInfoAPI = purchaseParams.optString("purchaseInfoAPI");
    Map<String, Object> requestParams = new HashMap<>();
    requestParams.put("type", mType);
    requestParams.put("subtype", mSubType);
    requestParams.put("transactionId", transactionId);
    requestParams.put("payinfo", getPayInfo(activity, itemName));
    HttpHelper.obtain().post(purchaseInfoAPI, requestParams, new JsonCallBack() {
      @Override public void onSuccess(JSONObject response) {
        StoreLog.d("getPurchaseInfo success. response=" + response);
        mLogger.logPurchaseInfoSuccess();
        // The cloud check is repeated when the response arrives, so the route follows the state at
        // that moment.
        if (CloudMessenger.getInstance().isCloudRunning(activity)) {
          sendMsgToMicroClient(response);
        } else {
          doWeChatPay(response);
        }
      }

      @Override public void onFailure(HttpError error) {
        // A failed request logs an info-error event with the HTTP code and message instead of a
        // failed-purchase event; the caller receives code 1001.
        mLogger.logPurchaseInfoError(error.networkCode(), MessageUtils.getErrorMsgFromHttpError(error));
        String errorMsg = "getPurchaseInfo error. errorMsg: " + error.getMessage();
        StoreLog.e(errorMsg);
        mOnPurchase.onError(1001, errorMsg);
      }
    });
  }

  private void sendMsgToMicroClient(JSONObject response) {
    // A fresh random id per order means the listener ignores any reply that carries an older
    // order's id.
    mId = UUID.randomUUID().toString();
    CloudMessage cloudMessage = new CloudMessage();
    cloudMessage.setType("WechatPay");
    cloudMessage.setPayload(response.toString());
    // Marked as from the cloud, so this provider's own listener discards the message if it sees
    // it.
    cloudMessage.setFromCloud(true);
    cloudMessage.setId(mId);
    CloudMessenger.getInstance().sendMessage(cloudMessage.toJson());
  }

  /**
   * Copies the server's fields into a PayReq. The response keys must be the lowercase appid,
   * partnerid, prepayid, noncestr, timestamp, package and sign, and a missing one becomes an empty
   * string.
   */
  private void doWeChatPay(JSONObject paramJson) {
    String errorMsg;
    if (paramJson != null) {
      PayReq payReq = new PayReq();
      payReq.appId = paramJson.optString("appid");
      payReq.partnerId = paramJson.optString("partnerid");
      payReq.prepayId = paramJson.optString("prepayid");
      payReq.nonceStr = paramJson.optString("noncestr");
      payReq.timeStamp = paramJson.optString("timestamp");
      payReq.packageValue = paramJson.optString("package");
      payReq.sign = paramJson.optString("sign");
      payReq.extData = "App data";
      // A true result only means the request was handed to the WeChat app; the final outcome
      // arrives later in WXPayEntryActivity.onResp.
      if (mWechatApi.sendReq(payReq)) {
        StoreLog.i("Send wechat pay request successfully.");
        return;
      }
      errorMsg = "Wechat purchase failed for the pay request was not sent.";
      StoreLog.e(errorMsg);
      mLogger.logPurchaseFailed(1001, errorMsg);
      mOnPurchase.onError(1001, errorMsg);
    } else {
      errorMsg = "Wechat purchase failed for purchase info is null.";
      StoreLog.e(errorMsg);
      mLogger.logPurchaseFailed(1001, errorMsg);
      mOnPurchase.onError(1001, errorMsg);
    }
  }

  /**
   * Nothing is consumed remotely; the receipt is passed straight back as the success result.
   */
  @Override public void consume(Activity activity, JSONObject receipt, String itemId, OnConsume onConsume) {
    if (onConsume != null) {
      onConsume.onSuccess(receipt);
    }
  }

  @Override public void storeRecovery(Activity activity, List<Map<String, Object>> receiptList, OnStoreRecovery onStoreRecovery) {
    // no - op
  }

  @Override public void getCurrencyCode(Activity activity, List<Map<String, Object>> itemList, OnGetCurrencyCode onGetCurrencyCode) {
    // no - op
  }

  /**
   * Returns a resource name, not a numeric resource id, for the payment icon.
   */
  @Override public String getPaymentIconResId() {
    return "bellefen_store_pay_icon_wechat";
  }
}
