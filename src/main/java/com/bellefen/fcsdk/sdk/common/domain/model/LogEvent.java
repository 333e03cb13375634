/*
 * Names the events of the account-cancellation reminder: popup, proceed and revoked.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

public enum LogEvent {
    ACCOUNT_CANCELLATION_REMINDER_POPUP,
    ACCOUNT_CANCELLATION_REMINDER_PROCEED,
    ACCOUNT_CANCELLATION_REMINDER_REVOKED
}
