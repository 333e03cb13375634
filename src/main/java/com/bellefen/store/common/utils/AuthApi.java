/*
 * Builds each URL at call time from StoreBaseApi's current domain, so a domain change applies to
 * later calls. Paths are appended directly, so the domain should have no trailing slash.
 */
package com.bellefen.store.common.utils;

/**
 * The store server's account APIs.
 */
public final class AuthApi {

    private AuthApi() {
    }

    public static String getLoginApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + "/auth/login";
    }

    public static String getAccountCancellationApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + "/auth/cancellation";
    }

    public static String getRevokeAccountCancellationApi() {
        return StoreBaseApi.getInstance().getFCStoreDomain() + "/auth/cancellation/revoke";
    }
}
