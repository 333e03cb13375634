/*
 * One shared instance whose public isLoggedIn flag starts false and is set by other code.
 */
package com.bellefen.fcsdk.sdk.internal;

/**
 * The player's session in the SDK.
 */
public final class UserSession {
    private static final UserSession instance = new UserSession();

    public boolean isLoggedIn;

    public static UserSession getInstance() {
        return instance;
    }
}
