/*
 * Runs an Alipay QR-code payment: `purchase` posts the order to the purchase-info endpoint, shows
 * the returned order info as a QR code, and polls the notify endpoint every 5 seconds until a
 * final status arrives. `mData` and `mCallback` are set by `purchase` and must exist before any
 * request method runs. `mTimer` and `mRetryTimes` control polling across activity pauses and QR
 * expiry. Each outcome goes through `onPurchaseSuccess` or `onPurchaseFailed`, which report once,
 * close both dialogs and stop the timer. Closing the QR dialog opens a reminder dialog, which can
 * end the flow with one last query or with a cancel.
 */
package com.bellefen.store.fcstore.pay.alipay.qr.code;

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

public class AlipayQrCodeProvider implements PayProvider {
    private final String mType;
    private final String mSubType;
    private final PurchaseLogger mLogger;
    private QRCodeDialog mDialog;
    private FCAlertDialog mReminderDialog;
    private JSONObject mData;
    private OnPurchase mCallback;
    private Timer mTimer;
    /**
     * Counts polls made after the QR code has expired; `getPurchaseInfo` resets it to 0 for every
     * new code.
     */
    private int mRetryTimes;
    /**
     * Number of polls allowed after expiry; at the 5-second period, polling goes on for about 15
     * seconds past expiry before the timer is cancelled.
     */
    private static final int MAX_POLLING_TIMES = 3;

    public AlipayQrCodeProvider(Activity activity, JSONObject paymentInfo, boolean isSandbox) {
        mType = paymentInfo.optString("type");
        mSubType = paymentInfo.optString("subtype");
        mLogger = new PurchaseLogger();
    }

    @Override
    public String getPaymentIconResId() {
        return "bellefen_store_pay_icon_alipay_qr_code";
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

            // Polling restarts unless the code has expired and all retries are used; for example,
            // expired with `mRetryTimes` 1 restarts and leaves two more polls, while expired with
            // 3 does not. `startPurchaseResultTimer` does nothing if a timer already runs.
            if (!(mDialog.isQrCodeExpired() && mRetryTimes >= MAX_POLLING_TIMES)) {
                startPurchaseResultTimer(activity);
            }
        }
    }

    @Override
    public void onStop(Activity activity) {
        StoreLog.d("onStop");
        // Polling stops while the activity is stopped; `onResume` restarts it if the dialog is
        // still showing.
        cancelTimer();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.onActivityStop();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        cancelTimer();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void purchase(Activity activity, JSONObject data, OnPurchase callback) {
        StoreLog.d("purchase data: " + data.toString());
        // Kept for the whole flow: every request reads its endpoint and transaction id from
        // `mData`, and the callback is cleared after the first result.
        mData = data;
        mCallback = callback;
        getPurchaseInfo(activity);
    }

    @Override
    public void consume(Activity activity, JSONObject data, String transactionId, OnConsume callback) {
        // will not do anything, but call back success.
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void storeRecovery(Activity activity, List<Map<String, Object>> list, OnStoreRecovery callback) {
    }

    @Override
    public void getCurrencyCode(Activity activity, List<Map<String, Object>> list, OnGetCurrencyCode callback) {
    }

    /**
     * Also runs again from the QR dialog's refresh listener, so every call fetches a fresh code
     * and resets the post-expiry retry count.
     */
    private void getPurchaseInfo(Activity activity) {
        mRetryTimes = 0;
        Map<String, Object> params = new HashMap<>();
        params.put("type", mType);
        params.put("subtype", mSubType);
        // `dTransactionId` is the transaction id sent to both the purchase-info and the notify
        // endpoints.
        params.put("transactionId", mData.optString("dTransactionId"));

        Map<String, String> payInfoMap = new HashMap<>();
        payInfoMap.put("subject", mData.optString("itemName"));
        payInfoMap.put("body", mData.optString("description"));
        params.put("payinfo", new JSONObject(payInfoMap));

        StoreLog.d("getPurchaseInfo request: " + params);
        String getPurchaseInfoAPI = mData.optString("purchaseInfoAPI");
        HttpHelper.obtain().post(getPurchaseInfoAPI, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                StoreLog.d("getPurchaseInfo success. response: " + jsonObject);
                String orderInfo = jsonObject.optString("orderInfo");
                int expireDelay = jsonObject.optInt("exp");

                // Both values are required: a missing `exp` reads as 0 through `optInt` and takes
                // the failure branch, just like an empty `orderInfo`.
                if (!TextUtils.isEmpty(orderInfo) && expireDelay > 0) {
                    // Start loop to retrieve purchase result.
                    startPurchaseResultTimer(activity);

                    mLogger.logPurchaseInfoSuccess(jsonObject);
                    double price = mData.optDouble("price");
                    showQRCodeDialog(activity, orderInfo, price, expireDelay);
                } else {
                    int errorCode = FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR.getErrorCode();
                    String errorMsg = FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR.getErrorMsg();
                    mLogger.logPurchaseInfoError(errorCode, errorMsg);
                    onPurchaseFailed(errorCode, errorMsg);
                }
            }

            @Override
            public void onFailure(HttpError httpError) {
                FCStoreError fcStoreError = new FCStoreError(httpError, FCStoreError.DErrorType.PAYMENT_GET_PURCHASE_INFO_ERROR);
                StoreLog.e("getPurchaseInfo error, errorMsg: " + fcStoreError.getErrorMsg());
                // The log records the HTTP network code, but the callback below always receives
                // 1001.
                mLogger.logPurchaseInfoError(httpError.networkCode(), MessageUtils.getErrorMsgFromHttpError(httpError));
                onPurchaseFailed(1001, fcStoreError.getErrorMsg());
            }
        });
    }

    private void retryPurchaseResult(Activity activity) {
        // Called on the Timer thread every 5 seconds. `mDialog` is set by then, because the timer
        // only starts after a successful purchase-info response or while the dialog is showing.
        boolean expired = mDialog.isQrCodeExpired();
        if (expired) {
            // Trace: expired with retries 0, 1 and 2 makes polls that raise the count to 3; the
            // next tick finds 3 and cancels the timer.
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
     * `isLastRequest` is true only for the user-triggered query from the reminder dialog. Polling
     * requests ignore HTTP failures and status 9, so polling simply goes on.
     */
    private void getPurchaseResult(Activity activity, boolean isLastRequest) {
        Map<String, Object> params = new HashMap<>();
        // The query always sends status 0 and an empty `payInfo`; the server's reply `status`
        // decides the outcome.
        params.put("status", 0);
        params.put("type", mType);
        params.put("subtype", mSubType);
        params.put("payInfo", new JSONObject());
        params.put("transactionId", mData.optString("dTransactionId"));

        String purchaseNotifyAPI = mData.optString("purchaseNotifyAPI");
        HttpHelper.obtain().post(purchaseNotifyAPI, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                onPayResponseSuccess(activity, jsonObject, isLastRequest);
            }

            @Override
            public void onFailure(HttpError httpError) {
                StoreLog.e(httpError.getMessage());
                if (isLastRequest) {
                    onPurchaseFailed(1001, MessageUtils.getErrorMsgFromHttpError(httpError));
                }
            }
        });
    }

    private JSONObject getPayResult() {
        try {
            JSONObject payResult = new JSONObject();
            payResult.put("payType", "alipay_qr_code");
            payResult.put("store_transaction_id", mData.optString("dTransactionId"));
            return payResult;
        } catch (Exception e) {
            StoreLog.e(e.getMessage());
            return new JSONObject();
        }
    }

    private void onPayResponseSuccess(Activity activity, JSONObject jsonObject, boolean isLastRequest) {
        // Statuses 0 and 2 are success, 1 is cancel (1002), 9 means still pending, and 10, 20 and
        // any other value fail with 1001. A response without `status` reads as 0 through `optInt`.
        int status = jsonObject.optInt("status");
        JSONObject payResult = getPayResult();

        if (status == 0) {
            // Order created
            StoreLog.d("FCStore server notify status: " + status + "(Order created)");
            mLogger.logNotifySuccess(mData, payResult);
            mLogger.logPaySuccess(mData, payResult);
            onPurchaseSuccess(jsonObject);

        } else if (status == 1) {
            // User canceled
            StoreLog.d("FCStore server notify status: " + status + "(User canceled)");
            int errorCode = 1002;
            mLogger.logNotifyError(errorCode, jsonObject.toString(), mData, payResult);
            mLogger.logPayError(errorCode, jsonObject.toString(), mData, payResult);
            onPurchaseFailed(errorCode, jsonObject.toString());

        } else if (status == 2) {
            // Payment Success
            StoreLog.d("FCStore server notify status: " + status + "(Success)");
            mLogger.logNotifySuccess(mData, payResult);
            mLogger.logPaySuccess(mData, payResult);
            onPurchaseSuccess(jsonObject);

        } else if (status == 9) {
            // Retry
            StoreLog.d("FCStore server notify status: " + status + "(Retry)");
            // While polling, status 9 does nothing and the next tick asks again; on the final
            // query it ends the purchase as a user cancel.
            if (isLastRequest) {
                int errorCode = 1002;
                String errorMsg = "user cancel";
                onPurchaseFailed(errorCode, errorMsg);
            }

        } else if (status == 10) {
            // Payment Failed
            StoreLog.d("FCStore server notify status: " + status + "(Failed)");
            int errorCode = 1001;
            mLogger.logNotifyError(errorCode, jsonObject.toString(), mData, payResult);
            mLogger.logPayError(errorCode, jsonObject.toString(), mData, payResult);
            onPurchaseFailed(errorCode, jsonObject.toString());

        } else if (status == 20) {
            // Error for server query third-party server result
            StoreLog.d("FCStore server notify status: " + status + "(D-Server query order from third-party server failed)");
            int errorCode = 1001;
            mLogger.logNotifyError(errorCode, jsonObject.toString(), mData, payResult);
            mLogger.logPayError(errorCode, jsonObject.toString(), mData, payResult);
            onPurchaseFailed(errorCode, jsonObject.toString());

        } else {
            // Unknown error
            StoreLog.d("FCStore server notify status: " + status + "(unknown)");
            int errorCode = 1001;
            mLogger.logNotifyError(errorCode, jsonObject.toString(), mData, payResult);
            mLogger.logPayError(errorCode, jsonObject.toString(), mData, payResult);
            onPurchaseFailed(errorCode, jsonObject.toString());
        }
    }

    /**
     * Only the first result reaches the caller, because `mCallback` is nulled afterwards. Later
     * responses, such as a poll finishing after a cancel, leave the dialogs and timer untouched.
     */
    private void onPurchaseSuccess(JSONObject jsonObject) {
        if (mCallback != null) {
            mCallback.onSuccess(jsonObject);
            dismissReminderDialog();
            dismissQRCodeDialog();
            cancelTimer();
        }
        mCallback = null;
    }

    /**
     * Like `onPurchaseSuccess`, this reports once; dialogs and timer are torn down only when a
     * callback was still pending.
     */
    private void onPurchaseFailed(int errorCode, String errorMsg) {
        if (mCallback != null) {
            mCallback.onError(errorCode, errorMsg);
            dismissReminderDialog();
            dismissQRCodeDialog();
            cancelTimer();
        }
        mCallback = null;
    }

    private void showQRCodeDialog(Activity activity, String content, double price, int expireDelay) {
        mDialog = getQRCodeDialog(activity);
        mDialog.setContent(content);
        mDialog.setExpireDelay(expireDelay);
        // Price is shown with two decimals, truncated: 9.999 becomes 9.99 and 6.0 becomes 6.00.
        mDialog.setDisplayPrice("￥" + BigDecimal.valueOf(price).setScale(2, RoundingMode.DOWN));
        mDialog.setPayIcon(getFCResources(activity).getDrawableId("bellefen_store_pay_icon_alipay_qr_code"));
        mDialog.setTitle(getFCResources(activity).getString("bellefen_store_payment_name_alipay_qr_code"));
        mDialog.setMessage(getFCResources(activity).getString("bellefen_store_payment_alipay_qr_code_message"));
        // Closing the QR dialog does not fail the purchase; it opens the reminder so the user can
        // confirm payment or cancel.
        mDialog.setOnCancelListener(() -> showReminderDialog(activity));
        // Refreshing the code calls `getPurchaseInfo` again; `getQRCodeDialog` returns the same
        // dialog, so it is refilled with the new content.
        mDialog.setOnQRCodeListener(() -> getPurchaseInfo(activity));
        mDialog.show();
    }

    private void showReminderDialog(Activity activity) {
        // Built once and reused; the buttons are rebound on every show so they capture the current
        // activity.
        if (mReminderDialog == null) {
            mReminderDialog = new FCAlertDialog(activity, FCStyle.DialogStyle.C);
            mReminderDialog.setTitleText(FCStyle.TitleStyle.B1, "扫码支付提醒");
            mReminderDialog.setMessageText("若您已完成支付，系统将确认订单完成后进行发货，请耐心等待。\n关闭弹窗后，若需再次购买，请重新选择商品。");
            mReminderDialog.setMessageTextGravity(Gravity.TOP | Gravity.START);
            mReminderDialog.setMessageMarginTop(15);
            mReminderDialog.setMessageLineSpacing(5);
        }
        mReminderDialog.setCloseButton(view ->
                mReminderDialog.dismiss()
        );
        // Final query: with `isLastRequest` true, an HTTP failure or status 9 now ends the
        // purchase as a failure instead of being ignored.
        mReminderDialog.setNegativeButton(FCStyle.ButtonStyle.SHORT, "已完成支付", view ->
                getPurchaseResult(activity, true)
        );
        // Cancel reports 1002 at once, which also closes both dialogs and stops polling.
        mReminderDialog.setPositiveButton(FCStyle.ButtonStyle.B, "取消支付", view ->
                onPurchaseFailed(1002, "user cancel")
        );
        mReminderDialog.show();
    }

    private QRCodeDialog getQRCodeDialog(Activity activity) {
        // One `QRCodeDialog` per provider; it is created on first use and reused for later
        // purchases and refreshes.
        if (mDialog == null) {
            mDialog = new QRCodeDialog(activity);
        }
        return mDialog;
    }

    private void dismissQRCodeDialog() {
        if (mDialog != null) {
            // Stops the dialog's own timer before dismissing it, as well as the provider's polling
            // timer.
            mDialog.cancelTimer();
            mDialog.dismiss();
        }
    }

    private void dismissReminderDialog() {
        if (mReminderDialog != null) {
            mReminderDialog.dismiss();
        }
    }

    private void startPurchaseResultTimer(Activity activity) {
        // The null check keeps at most one polling timer running; `cancelTimer` resets the field
        // so polling can start again later.
        if (mTimer == null) {
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    retryPurchaseResult(activity);
                }
            };

            mTimer = new Timer();
            // First run after 5000 ms, then every 5000 ms on the Timer's background thread.
            mTimer.schedule(task, 5000, 5000);
            StoreLog.d("start timer");
        }
    }

    private void cancelTimer() {
        if (mTimer != null) {
            StoreLog.d("cancel timer");
            // A cancelled `java.util.Timer` cannot schedule again, so the field is cleared and a
            // new Timer is created next time.
            mTimer.cancel();
            mTimer = null;
        }
    }

    private FCResources getFCResources(Context context) {
        return FCResources.getInstance(context);
    }
}
