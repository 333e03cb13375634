/*
 * Receives the payment result that the WeChat SDK delivers to this activity, turns it into a store
 * outcome and then closes. onCreate and onNewIntent both pass the current intent to
 * IWXAPI.handleIntent, which dispatches to onReq or onResp. The result goes to the callback
 * captured from WechatProvider's static mOnPurchase. When CloudMessenger reports the micro client
 * as running, the result is instead sent as a "WechatPay" cloud message tagged with
 * WechatProvider.mId, and no purchase event is logged here.
 */
package com.bellefen.store.fcstore.pay.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellefen.fcsdk.sdk.common.cloud.CloudMessage;
import com.bellefen.fcsdk.sdk.common.cloud.CloudMessenger;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.wechat.sdk.WeChatInitializer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

/**
 * Activity that receives the Wechat payment result.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

  private IWXAPI mWechatApi;
  private PurchaseLogger mLogger;
  private OnPurchase mOnPurchase;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    StoreLog.d("onCreate");
    // Read once at creation; a purchase started later with a new callback is not seen by this
    // instance, because onNewIntent does not refresh it.
    mOnPurchase = WechatProvider.mOnPurchase;
    mLogger = new PurchaseLogger();
    mWechatApi = WeChatInitializer.init(this);
    mWechatApi.handleIntent(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    StoreLog.d("onNewIntent");
    // Stored so getIntent returns the latest result; the SDK instance built in onCreate is reused
    // for it.
    setIntent(intent);
    mWechatApi.handleIntent(intent, this);
  }

  @Override
  public void onReq(BaseReq req) {
    StoreLog.d("req:" + req);
  }

  @Override
  public void onResp(BaseResp resp) {
    StoreLog.d("onPayFinish, resp.errCode = " + resp.errCode);

    // Responses of any other type are ignored, but the activity still finishes below.
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      String error;
      switch (resp.errCode) {
        // Success reports an empty JSONObject as the result; no fields of resp are copied into it.
        case BaseResp.ErrCode.ERR_OK:
          StoreLog.d("Wechat pay success");
          JSONObject buyResult = new JSONObject();
          if (CloudMessenger.getInstance().isMicroClientRunning(this)) {
            sendMsgToCloudClient(buyResult, 0, null);
          } else {
            mLogger.logPurchaseSuccess();
            if (mOnPurchase != null) {
              mOnPurchase.onSuccess(buyResult);
            }
          }
          break;
        // Cancellation is the only case reported with code 1002; the logged event keeps the SDK's
        // own errCode with a short reason text.
        case BaseResp.ErrCode.ERR_USER_CANCEL:
          error = "Wechat pay canceled";
          StoreLog.e(error);
          if (CloudMessenger.getInstance().isMicroClientRunning(this)) {
            sendMsgToCloudClient(null, 1002, error);
          } else {
            mLogger.logPurchaseFailed(resp.errCode, "user cancel");
            if (mOnPurchase != null) {
              mOnPurchase.onError(1002, error);
            }
          }
          break;
        case BaseResp.ErrCode.ERR_COMM:
          error = "Wechat pay failed,case:BaseResp.ErrCode.ERR_COMM";
          StoreLog.e(error);
          if (CloudMessenger.getInstance().isMicroClientRunning(this)) {
            sendMsgToCloudClient(null, 1001, error);
          } else {
            mLogger.logPurchaseFailed(resp.errCode, "common error");
            if (mOnPurchase != null) {
              mOnPurchase.onError(1001, error);
            }
          }
          break;
        // Any other errCode is reported like ERR_COMM with code 1001, but the logged event keeps
        // the raw errCode.
        default:
          error = "Wechat pay failed,case:default";
          StoreLog.d(error);
          if (CloudMessenger.getInstance().isMicroClientRunning(this)) {
            sendMsgToCloudClient(null, 1001, error);
          } else {
            mLogger.logPurchaseFailed(resp.errCode, "unknown error");
            if (mOnPurchase != null) {
              mOnPurchase.onError(1001, error);
            }
          }
          break;
      }
    }

    // Finishing on every path, including responses that are not pay results, keeps this activity
    // from staying open after the SDK callback.
    this.finish();
  }

  /**
   * Builds a payload of code, message and result. On success, code is 0 and message is null; on
   * failure, result is null. org.json's put with a null value removes the key, so null entries are
   * absent from the payload. The message carries the id WechatProvider assigned when it forwarded
   * the order. The provider's listener accepts only messages with that id that are not marked as
   * from the cloud.
   */
  private void sendMsgToCloudClient(JSONObject buyResult, int errorCode, String errorMessage) {
    JSONObject msgPayload = new JSONObject();
    try {
      msgPayload.put("code", errorCode);
      msgPayload.put("message", errorMessage);
      msgPayload.put("result", buyResult);
    } catch (Exception e) {
      e.printStackTrace();
    }
    CloudMessage cloudMessage = new CloudMessage();
    cloudMessage.setType("WechatPay");
    cloudMessage.setPayload(msgPayload.toString());
    cloudMessage.setId(WechatProvider.mId);
    CloudMessenger.getInstance().sendMessage(cloudMessage.toJson());
  }
}
