/* Stand-in for the Alipay SDK's PayTask (not served on Maven Central); only the members this app calls, plus one test hook. */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes no payment. pay answers "user cancelled" (resultStatus 6001) unless a test has called
 * setNextResultPaid(true); then the next pay call alone answers success (resultStatus 9000) with
 * the order info it was given as its result.
 */
public class PayTask {

    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";

    private static final AtomicBoolean sNextResultPaid = new AtomicBoolean(false);

    /**
     * The activity is ignored here, unlike Alipay's PayTask, which needs it to open its payment
     * screens.
     */
    public PayTask(Activity activity) {
    }

    /**
     * Test hook, for tests only: makes the next pay call answer paid (true) or withdraws that
     * (false). Each paid answer uses the setting up.
     */
    public static void setNextResultPaid(boolean paid) {
        sNextResultPaid.set(paid);
    }

    /** Answers in the form resultStatus={...};memo={...};result={...}. */
    public String pay(String orderInfo, boolean showLoading) {
        if (sNextResultPaid.getAndSet(false)) {
            return format(STATUS_PAID, "", orderInfo == null ? "" : orderInfo);
        }
        return format(STATUS_CANCELLED, "用户取消", "");
    }

    private static String format(String resultStatus, String memo, String result) {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
