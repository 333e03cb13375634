/*
 * Turns the login request's JSON reply into calls on the caller's LoginCallBack; both a rejected
 * reply and an HTTP failure end in onError with STORE_AUTH_ERROR.
 */
package com.bellefen.store.fcstore.auth;

import com.bellefen.fcsdk.sdk.internal.UserSession;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;

import org.json.JSONObject;

/**
 * The login API's answer: code 0 with the account in data is a login.
 */
public final class LoginResponseCallback implements JsonCallBack {
    public final LoginCallBack callback;
    public final LoginStarter loginStarter;
    public final String loginMethod;

    public LoginResponseCallback(LoginCallBack callback, LoginStarter loginStarter, String loginMethod) {
        this.callback = callback;
        this.loginStarter = loginStarter;
        this.loginMethod = loginMethod;
    }

    @Override
    public void onSuccess(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // A missing code defaults to -1, so a reply without one counts as a failure, just like a
        // nonzero code or a missing data object.
        if (response.optInt("code", -1) != 0 || data == null) {
            StoreLog.e("login failed: " + response);
            callback.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }
        // State is updated before onSuccess so the caller already sees the account and a logged-in
        // session; an absent account field stores the empty string.
        FCAuthProvider.mCurrentAccount = data.optString("account");
        UserSession.getInstance().isLoggedIn = true;
        callback.onSuccess(loginMethod, data.toString());
    }

    @Override
    public void onFailure(HttpError error) {
        StoreLog.e("login failed: " + error.getMessage());
        callback.onError(new FCStoreError(error, FCStoreError.DErrorType.STORE_AUTH_ERROR));
    }
}
