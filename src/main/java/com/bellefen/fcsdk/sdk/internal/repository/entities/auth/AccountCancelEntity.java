/*
 * AccountCancellationRepository builds this from the response's applyTime, which becomes 0 when
 * the server leaves it out.
 */
package com.bellefen.fcsdk.sdk.internal.repository.entities.auth;

/**
 * An account's cancellation request: when it was applied for, in seconds; 0 when none is pending.
 */
public class AccountCancelEntity {
    private final long applyTime;

    public AccountCancelEntity(long applyTime) {
        this.applyTime = applyTime;
    }

    public long getApplyTime() {
        return applyTime;
    }
}
