/*
 * Checks at login whether the user has a pending account cancellation and, if so, shows a reminder
 * that lets the user exit or revoke it. Only the HUAWEI store type queries the repository; other
 * stores, failed queries and empty results report false at once. The listener passed to
 * queryCancellationStatus is kept in a field, so onReminderResult can report later, whether it is
 * reached directly by the exit button or by the revoke button after the server call succeeds.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.domain.model.LogEvent;
import com.bellefen.fcsdk.sdk.common.widgets.FCAlertDialog;
import com.bellefen.fcsdk.sdk.common.widgets.FCStyle;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 提供账号注销的管理相关功能
 */
public final class AccountCancelManager {
    /**
     * Single shared instance, so the listener and dialog fields carry over between calls, and a
     * new query replaces the previous listener.
     */
    public static final AccountCancelManager instance = new AccountCancelManager();
    public CancelResultListener listener;
    public FCAlertDialog reminderDialog;

    /**
     * 检查是否已申请注销
     *
     * @param activity 当前上下文
     * @param callback 注销确认结果
     */
    public final void queryCancellationStatus(Activity activity, CancelResultListener callback) {
        // Stored before any branch so a later button result reaches this caller.
        this.listener = callback;
        // Comparing from the constant side means a null store type counts as non-HUAWEI.
        if (!"HUAWEI".equalsIgnoreCase(CommonCapabilities.getInstance().getStoreType())) {
            FCLog.i("Didn't apply account cancellation.");
            // 非华为渠道不检查账号注销信息
            callback.onResult(false);
            return;
        }

        AccountCancellationRepository.getInstance().checkAccountCancellation(
                (error, entity) -> {
            if (error != null) {
                FCLog.e("Failed to check account status: " + error);
                // 查询失败按正常流程处理
                callback.onResult(false);
                return;
            }

            // An apply time of zero or less means no cancellation was requested.
            if (entity == null || entity.getApplyTime() <= 0) {
                FCLog.i("Didn't apply account cancellation.");
                // 正常流程
                callback.onResult(false);
                return;
            }

            FCLog.d("The time of application: " + entity.getApplyTime());
            // The callback is not called here; the answer waits for a dialog button.
            showReminderDialog(activity, entity.getApplyTime());
        });
    }

    /**
     * 撤销账号注销申请
     */
    public final void revokeCancellation() {
        AccountCancellationRepository.getInstance().revokeAccountCancellation(
                error -> {
            // On failure the error is only logged, the dialog stays open and the listener is not
            // told.
            if (error != null) {
                ErrorLogger.log(error, "Failed to revoke account cancellation request: ");
                return;
            }
            // Revoking counts as not cancelled, so the login flow continues.
            onReminderResult(false);
        });
    }

    /**
     * 显示账号注销提醒对话框
     *
     * @param activity  上下文环境
     * @param timestamp 注销申请时间戳
     */
    public final void showReminderDialog(Activity activity, long timestamp) {
        Analytics.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_POPUP);

        // The dialog is created once per activity and reused; its title, text and buttons are set
        // again on every call.
        if (reminderDialog == null || reminderDialog.getOwnerActivity() != activity) {
            reminderDialog = new FCAlertDialog(activity);
        }
        reminderDialog.setTitleText(FCStyle.TitleStyle.A,
                FCResources.getInstance(activity).getString("fcsdk_account_cancellation_reminder_title"));

        Calendar calendar = Calendar.getInstance();
        // The apply time is in seconds and is scaled to milliseconds. The zone is set afterwards;
        // the instant stays the same and the fields below are read in GMT+8.
        calendar.setTime(new Date(timestamp * 1000));
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        int year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so 1 is added.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        int second = calendar.get(Calendar.SECOND);
        // The six values go to the format resource in order: year, month, day, hour, minute,
        // second.
        reminderDialog.setMessageText(FCResources.getInstance(activity).getString(
                "fcsdk_account_cancellation_reminder_content",
                year, month, day, hour, minute, second));

        // Exit accepts the cancellation and signs the user out.
        reminderDialog.setNegativeButton(FCStyle.ButtonStyle.B,
                FCResources.getInstance(activity).getString("fcsdk_quit_game_btn_exit"),
                view -> onReminderResult(true));

        // This only sends the revoke request; the result is reported after the server call
        // succeeds.
        reminderDialog.setPositiveButton(FCStyle.ButtonStyle.SHORT,
                FCResources.getInstance(activity).getString("fcsdk_account_cancellation_reminder_btn_login"),
                view -> revokeCancellation());
        reminderDialog.setMessageTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        reminderDialog.setMessageTextGravity(Gravity.CENTER);
        reminderDialog.setClickedCancelable(false);
        reminderDialog.show();
    }

    /**
     * Closes the reminder and logs the chosen outcome; on accept it also marks the session logged
     * out before telling the listener.
     */
    public final void onReminderResult(boolean accept) {
        if (reminderDialog != null) {
            reminderDialog.dismiss();
        }
        if (accept) {
            FCLog.d("Account cancellation is proceed, sign out the user.");
            Analytics.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_PROCEED);
            // 退出登录
            UserSession.getInstance().isLoggedIn = false;
        } else {
            FCLog.d("Account cancellation is revoked, continue the login process.");
            Analytics.getInstance().logEvent(LogEvent.ACCOUNT_CANCELLATION_REMINDER_REVOKED);
        }
        // The listener is not cleared, so calling this again reports to it again.
        if (listener != null) {
            listener.onResult(accept);
        }
    }
}
