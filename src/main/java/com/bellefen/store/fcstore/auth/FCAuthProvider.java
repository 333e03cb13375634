/*
 * Holds two static, mutable strings shared by the whole process; LoginResponseCallback sets
 * mCurrentAccount after a successful login.
 */
package com.bellefen.store.fcstore.auth;

/**
 * The FC account that is logging in or logged in.
 */
public final class FCAuthProvider {
    public static String mCurrentAccount;
    public static String mMobileAuthType;

    private FCAuthProvider() {
    }
}
