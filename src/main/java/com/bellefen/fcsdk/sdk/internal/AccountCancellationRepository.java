/*
 * Sends the current account to the cancellation endpoints and turns the server's JSON envelope
 * into either an error or a data object. Both public calls go through one private post. It reads
 * FCAuthProvider.mCurrentAccount at call time and relies on HttpHelper to deliver results on the
 * main thread.
 */
package com.bellefen.fcsdk.sdk.internal;

import com.bellefen.fcsdk.sdk.FCSDKError;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.internal.repository.entities.auth.AccountCancelEntity;
import com.bellefen.http.okhttp.callback.JsonCallBack;
import com.bellefen.http.okhttp.exception.HttpError;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.fcstore.auth.FCAuthProvider;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in account's cancellation request, on the store server beside the login API.
 */
public final class AccountCancellationRepository {
    private static final AccountCancellationRepository instance = new AccountCancellationRepository();

    public static AccountCancellationRepository getInstance() {
        return instance;
    }

    public void checkAccountCancellation(FunctionalCallback2<FCSDKError, AccountCancelEntity> callback) {
        // applyTime is read with optLong, so a missing field yields 0; the entity is built only
        // when there is no error.
        post(AuthApi.getAccountCancellationApi(), (error, data) ->
                callback.onComplete(error, error == null ? new AccountCancelEntity(data.optLong("applyTime")) : null));
    }

    public void revokeAccountCancellation(FunctionalCallback<FCSDKError> callback) {
        // The data object is ignored here; only success or the error is reported.
        post(AuthApi.getRevokeAccountCancellationApi(), (error, data) -> callback.onComplete(error));
    }

    private void post(String url, FunctionalCallback2<FCSDKError, JSONObject> callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("account", FCAuthProvider.mCurrentAccount);
        HttpHelper.obtain().post(url, params, new JsonCallBack() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // Success needs code 0 and a "data" object: {"code":0,"data":{}} succeeds, while
                // {"code":0} alone fails with code 0 and an empty message, since optString gives
                // "" when the field is absent.
                if (response.optInt("code", -1) != 0 || data == null) {
                    callback.onComplete(new FCSDKError(response.optInt("code", -1), response.optString("message")), null);
                } else {
                    callback.onComplete(null, data);
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // Transport failures keep the HTTP status as the error code, or -1 when no answer
                // came.
                callback.onComplete(new FCSDKError(error.networkCode(), error.getMessage()), null);
            }
        });
    }
}
