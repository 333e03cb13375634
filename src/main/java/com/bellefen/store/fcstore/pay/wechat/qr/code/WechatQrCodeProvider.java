/*
 * Takes payment for an order by showing a WeChat QR code and polling the order server until it
 * reports an outcome. purchase stores the order data and callback, then asks purchaseInfoAPI for a
 * code URL and expiry. On a usable reply it starts a 5-second polling timer and shows a
 * QRCodeDialog. Each tick queries purchaseNotifyAPI, and onPayResponseSuccess maps the returned
 * status to onPurchaseSuccess or onPurchaseFailed, which call the callback once, close both
 * dialogs and stop the timer. Lifecycle calls pause and resume polling, and closing the QR dialog
 * opens a reminder dialog that can force a final query or cancel.
 */
package com.bellefen.store.fcstore.pay.wechat.qr.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.widgets.FCAlertDialog;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.scancode.ui.QRCodeDialog;
import com.bellefen.store.common.callback.OnConsume;
import com.bellefen.store.common.callback.OnGetCurrencyCode;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.callback.OnStoreRecovery;
import com.bellefen.store.common.interfaces.PayProvider;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.MessageUtils;
import com.bellefen.store.common.utils.StoreLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WechatQrCodeProvider implements PayProvider {

    /**
     * Taken from the constructor params and sent with every purchase-info and notify request.
     */
    private final String mType;
    private final String mSubType;
    private final PurchaseLogger mLogger;

    /**
     * Is null whenever no polling is running. startPurchaseResultTimer relies on this to avoid
     * starting a second timer.
     */
    private Timer mTimer;
    /**
     * Created once by getQRCodeDialog and reused when a new code is fetched. The timer reads its
     * expiry state on every tick.
     */
    private QRCodeDialog mDialog;
    /**
     * Order data from purchase, which supplies dTransactionId, itemName, description, price and
     * both API URLs.
     */
    private JSONObject mData;
    /**
     * Counts the polls made after the QR code expired. Each purchase-info request resets it to 0.
     */
    private int mRetryTimes;
    /**
     * Cleared after the first success or failure, so later responses and button taps never reach
     * the caller again.
     */
    private OnPurchase mCallback;
    private FCAlertDialog mReminderDialog;
    /**
     * The number of extra polls allowed once the code has expired. At one poll per 5-second tick,
     * that is about 15 seconds of polling past expiry.
     */
    private static final int MAX_POLLING_TIMES = 3;

    public WechatQrCodeProvider(Activity activity, JSONObject params, boolean isDebugMode) {
        // Only type and subtype are read from params, and optString leaves each one "" if it is
        // absent.
        this.mType = params.optString("type");
        this.mSubType = params.optString("subtype");
        this.mLogger = new PurchaseLogger();
    }

    @Override
    public String getPaymentIconResId() {
        // Returns a resource name, not a numeric id. showQRCodeDialog resolves this same name
        // through FCResources.getDrawableId.
        return "bellefen_store_pay_icon_wechat_qr_code";
    }

    @Override
    public void purchase(Activity activity, JSONObject data, OnPurchase callback) {
        StoreLog.d("purchase data: " + data.toString());
        // mData and mCallback must be set before getPurchaseInfo runs, because its request and
        // every later response handler read them.
        this.mData = data;
        this.mCallback = callback;
        this.getPurchaseInfo(activity);
    }

    @Override
    public void consume(Activity activity, JSONObject purchase, String pluginId, OnConsume callback) {
        if (callback != null) {
            // There is no store-side consumption for this provider, so the purchase is handed
            // straight back as consumed.
            callback.onSuccess(purchase);
        }
    }

    @Override
    public void storeRecovery(Activity activity, List<Map<String, Object>> transactions, OnStoreRecovery callback) {
        // not implement
    }

    @Override
    public void getCurrencyCode(Activity activity, List<Map<String, Object>> transactions, OnGetCurrencyCode callback) {
        // not implement
    }

    @Override
    public boolean skipNotify() {
        return true;
    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        StoreLog.d("onResume");
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.onActivityResume();
            // Polling resumes if the code is still valid, or if it has expired but fewer than
            // three post-expiry polls were made. For example, an expired code with mRetryTimes at
            // 3 leaves the timer off.
            if (!mDialog.isQrCodeExpired() || mRetryTimes < MAX_POLLING_TIMES) {
                startPurchaseResultTimer(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        StoreLog.d("onStop");
        // Polling stops while the activity is stopped, and onResume restarts it under its own
        // condition.
        cancelTimer();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.onActivityStop();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only the timer is cancelled here; the dialogs are left as they are.
        cancelTimer();
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    private void getPurchaseInfo(Activity activity) {
        // The counter is reset because each call yields a fresh code with a new expiry. This also
        // runs when the dialog asks for a refreshed code.
        this.mRetryTimes = 0;
        // create data and params to request purchaseInfoAPI
        Map<String, Object> params = new HashMap<>();
        params.put("type", this.mType);
        params.put("subtype", this.mSubType);
        // dTransactionId identifies the order to the server in both this request and the notify
        // request.
        params.put("transactionId", this.mData.optString("dTransactionId"));
        Map<String, String> map = new HashMap<>();
        map.put("subject", this.mData.optString("itemName"));
        map.put("body", this.mData.optString("description"));
        params.put("payinfo", new JSONObject(map));
        StoreLog.d("getPurchaseInfo request: " + params);
        String url = this.mData.optString("purchaseInfoAPI");
        HttpHelper.obtain().post(url, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                StoreLog.d("getPurchaseInfo success. response: " + response);
                String codeUrl = response.optString("codeUrl");
                int exp = response.optInt("exp");
                // A reply with no codeUrl or with a non-positive exp cannot be shown, so it ends
                // the purchase as a purchase-info error.
                if (TextUtils.isEmpty(codeUrl) || exp <= 0) {
                    int errorCode = FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR.getErrorCode();
                    String errorMsg = FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR.getErrorMsg();
                    mLogger.logPurchaseInfoError(errorCode, errorMsg);
                    onPurchaseFailed(errorCode, errorMsg);
                } else {
                    // The timer's first tick is 5 s away, so showQRCodeDialog below assigns
                    // mDialog before retryPurchaseResult reads it. On a code refresh the timer
                    // that is already running is kept.
                    startPurchaseResultTimer(activity);
                    mLogger.logPurchaseInfoSuccess(response);
                    double price = mData.optDouble("price");
                    showQRCodeDialog(activity, codeUrl, price, exp);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // The log gets the raw network code and the HTTP message, while the caller gets
                // the fixed code 1001 with the FCStoreError message.
                FCStoreError purchaseError = new FCStoreError(error, FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR);
                StoreLog.e("getPurchaseInfo error, errorMsg: " + purchaseError.getErrorMsg());
                mLogger.logPurchaseInfoError(error.networkCode(), MessageUtils.getErrorMsgFromHttpError(error));
                onPurchaseFailed(1001, purchaseError.getErrorMsg());
            }
        });
    }

    /**
     * Runs on the Timer thread at every tick. While the code is valid, each tick polls. Once it
     * has expired, ticks poll at counts 1, 2 and 3, and the fourth tick cancels the timer instead.
     */
    private void retryPurchaseResult(Activity activity) {
        boolean isQrCodeExpired = mDialog.isQrCodeExpired();
        if (isQrCodeExpired) {
            if (mRetryTimes < MAX_POLLING_TIMES) {
                mRetryTimes++;
                StoreLog.d("retry times: " + mRetryTimes);
                getPurchaseResult(activity, false);
            } else {
                StoreLog.d("QR-code is expired");
                cancelTimer();
            }
        } else {
            getPurchaseResult(activity, false);
        }
    }

    /**
     * isLastRequest is true only from the reminder dialog's confirm button. In that case a network
     * failure or status 9 ends the purchase, whereas timer polls ignore failures and wait for the
     * next tick.
     */
    private void getPurchaseResult(Activity activity, boolean isLastRequest) {
        // create data and params to request purchaseNotifyAPI to query the order status
        Map<String, Object> params = new HashMap<>();
        // Every query sends status 0 and an empty payInfo. The outcome is taken from the status
        // field in the reply.
        params.put("status", 0);
        params.put("type", this.mType);
        params.put("subtype", this.mSubType);
        params.put("payInfo", new JSONObject());
        params.put("transactionId", this.mData.optString("dTransactionId"));
        String url = this.mData.optString("purchaseNotifyAPI");
        HttpHelper.obtain().post(url, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                onPayResponseSuccess(activity, response, isLastRequest);
            }

            @Override
            public void onFailure(HttpError error) {
                StoreLog.e(error.getMessage());
                if (isLastRequest) {
                    onPurchaseFailed(1001, MessageUtils.getErrorMsgFromHttpError(error));
                }
            }
        });
    }

    /**
     * payType is fixed, and store_transaction_id repeats the order's dTransactionId. The empty
     * fallback applies only if building the object throws.
     */
    private JSONObject getPayResult() {
        try {
            JSONObject payResult = new JSONObject();
            payResult.put("payType", "wechat_qr_code");
            payResult.put("store_transaction_id", mData.optString("dTransactionId"));
            return payResult;
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
        }
        return new JSONObject();
    }

    /**
     * Status mapping: 0 and 2 succeed; 1 fails with 1002; 9 is still pending and fails with 1002
     * only on the last request; 10, 20 and any other value fail with 1001. Every decided case logs
     * both the notify and the pay event before calling back.
     */
    private void onPayResponseSuccess(Activity activity, JSONObject response, boolean isLastRequest) {
        int status = response.optInt("status");
        JSONObject payResult = getPayResult();
        switch (status) {
            case 0:
                StoreLog.d("FCStore server notify status: " + status + "(Order created)");
                mLogger.logNotifySuccess(this.mData, payResult);
                mLogger.logPaySuccess(this.mData, payResult);
                onPurchaseSuccess(response);
                break;
            case 1:
                StoreLog.d("FCStore server notify status: " + status + "(User canceled)");
                mLogger.logNotifyError(1002, response.toString(), this.mData, payResult);
                mLogger.logPayError(1002, response.toString(), this.mData, payResult);
                onPurchaseFailed(1002, response.toString());
                break;
            case 2:
                StoreLog.d("FCStore server notify status: " + status + "(Success)");
                mLogger.logNotifySuccess(this.mData, payResult);
                mLogger.logPaySuccess(this.mData, payResult);
                onPurchaseSuccess(response);
                break;
            case 9:
                StoreLog.d("FCStore server notify status: " + status + "(Retry)");
                // Status 9 writes no log event. A timer poll simply lets the next tick ask again.
                if (isLastRequest) {
                    onPurchaseFailed(1002, "user cancel");
                }
                break;
            case 10:
                StoreLog.d("FCStore server notify status: " + status + "(Failed)");
                mLogger.logNotifyError(1001, response.toString(), this.mData, payResult);
                mLogger.logPayError(1001, response.toString(), this.mData, payResult);
                onPurchaseFailed(1001, response.toString());
                break;
            case 20:
                StoreLog.d("FCStore server notify status: " + status + "(D-Server query order from third-party server failed)");
                mLogger.logNotifyError(1001, response.toString(), this.mData, payResult);
                mLogger.logPayError(1001, response.toString(), this.mData, payResult);
                onPurchaseFailed(1001, response.toString());
                break;
            default:
                StoreLog.d("FCStore server notify status: " + status + "(unknown)");
                mLogger.logNotifyError(1001, response.toString(), this.mData, payResult);
                mLogger.logPayError(1001, response.toString(), this.mData, payResult);
                onPurchaseFailed(1001, response.toString());
                break;
        }
    }

    /**
     * The callback fires only once. Nulling it makes every later success or failure a no-op,
     * including responses still in flight, and the dialogs and timer are torn down only on that
     * first call.
     */
    private void onPurchaseSuccess(JSONObject result) {
        if (this.mCallback != null) {
            this.mCallback.onSuccess(result);
            dismissReminderDialog();
            dismissQRCodeDialog();
            cancelTimer();
        }
        this.mCallback = null;
    }

    /**
     * Follows the same once-only rule as onPurchaseSuccess. It is also reached from the reminder
     * dialog's cancel button with code 1002.
     */
    private void onPurchaseFailed(int code, String msg) {
        if (this.mCallback != null) {
            this.mCallback.onError(code, msg);
            dismissReminderDialog();
            dismissQRCodeDialog();
            cancelTimer();
        }
        this.mCallback = null;
    }

    private void showQRCodeDialog(Activity activity, String codeUrl, double price, int expireDelay) {
        this.mDialog = getQRCodeDialog(activity);
        this.mDialog.setContent(codeUrl);
        this.mDialog.setExpireDelay(expireDelay);
        // The price is truncated to two decimals, not rounded: 6.999 shows as ￥6.99 and 6 shows as
        // ￥6.00.
        this.mDialog.setDisplayPrice("￥" + BigDecimal.valueOf(price).setScale(2, RoundingMode.DOWN));
        this.mDialog.setPayIcon(this.getFCResources(activity).getDrawableId("bellefen_store_pay_icon_wechat_qr_code"));
        this.mDialog.setTitle(this.getFCResources(activity).getString("bellefen_store_payment_name_wechat_qr_code"));
        this.mDialog.setMessage(this.getFCResources(activity).getString("bellefen_store_payment_wechat_qr_code_message"));
        // Closing the QR dialog does not fail the purchase; the reminder dialog decides the
        // outcome.
        this.mDialog.setOnCancelListener(() -> showReminderDialog(activity));
        // Refreshing the code requests new purchase info, which resets mRetryTimes and updates
        // this same dialog.
        this.mDialog.setOnQRCodeListener(() -> getPurchaseInfo(activity));
        this.mDialog.show();
    }

    private void showReminderDialog(Activity activity) {
        // shown when the QR-code dialog is closed; lets the user confirm the payment or cancel it
        if (this.mReminderDialog == null) {
            this.mReminderDialog = new FCAlertDialog(activity, FCStyle.DialogStyle.C);
            this.mReminderDialog.setTitleText(FCStyle.TitleStyle.B1, "扫码支付提醒");
            this.mReminderDialog.setMessageText("若您已完成支付，系统将确认订单完成后进行发货，请耐心等待。\n关闭弹窗后，若需再次购买，请重新选择商品。");
            this.mReminderDialog.setMessageTextGravity(Gravity.START | Gravity.TOP);
            this.mReminderDialog.setMessageMarginTop(15);
            this.mReminderDialog.setMessageLineSpacing(5);
        }
        // The reminder is built once and kept, and its buttons are rebound on each show so they
        // act on the current activity. Close only hides it and leaves polling running.
        mReminderDialog.setCloseButton(v -> mReminderDialog.dismiss());
        // Confirm sends a last-request query, so a pending or unreachable result now ends the
        // purchase instead of waiting for another tick.
        this.mReminderDialog.setNegativeButton(FCStyle.ButtonStyle.SHORT, "已完成支付", v -> getPurchaseResult(activity, true));
        // Cancel fails the purchase with 1002, which also closes both dialogs and stops polling.
        this.mReminderDialog.setPositiveButton(FCStyle.ButtonStyle.B, "取消支付", v -> onPurchaseFailed(1002, "user cancel"));
        this.mReminderDialog.show();
    }

    /**
     * Returns the existing dialog when there is one, so repeated code fetches update a single
     * dialog.
     */
    private QRCodeDialog getQRCodeDialog(Activity activity) {
        if (mDialog == null) {
            this.mDialog = new QRCodeDialog(activity);
        }
        return this.mDialog;
    }

    private void dismissQRCodeDialog() {
        if (mDialog != null) {
            // QRCodeDialog.cancelTimer is called before dismiss. The provider's polling timer is
            // stopped separately by cancelTimer.
            this.mDialog.cancelTimer();
            this.mDialog.dismiss();
        }
    }

    private void dismissReminderDialog() {
        if (mReminderDialog != null) {
            this.mReminderDialog.dismiss();
        }
    }

    /**
     * Does nothing while a timer exists, so repeated starts from onResume or a code refresh never
     * create parallel polling. The first tick comes after 5 s, then one every 5 s.
     */
    private void startPurchaseResultTimer(Activity activity) {
        if (this.mTimer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    retryPurchaseResult(activity);
                }
            };
            this.mTimer = new Timer();
            this.mTimer.schedule(task, 5000L, 5000L);
            StoreLog.d("start timer");
        }
    }

    private void cancelTimer() {
        if (this.mTimer != null) {
            StoreLog.d("cancel timer");
            this.mTimer.cancel();
            // Nulling mTimer is what lets startPurchaseResultTimer create a new one, since a
            // cancelled java.util.Timer cannot be scheduled again.
            this.mTimer = null;
        }
    }

    /**
     * Looks up the dialog's drawable and string resources by name.
     */
    private FCResources getFCResources(Context context) {
        return FCResources.getInstance(context);
    }

}
