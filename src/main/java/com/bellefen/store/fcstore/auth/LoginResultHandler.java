/*
 * Takes the device capability JSON produced by LoginStarter's async job, records the account being
 * logged in, and posts the login request. The loginMethod field of the credential JSON decides how
 * FCAuthProvider.mCurrentAccount is read. The capabilities and the AES-encrypted credential are
 * then sent to the login API, and LoginResponseCallback handles the reply. Any failure before the
 * post reaches the caller as a STORE_AUTH_ERROR.
 */
package com.bellefen.store.fcstore.auth;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.utils.AESUtil;
import com.bellefen.fcsdk.sdk.common.utils.HttpHelper;
import com.bellefen.fcsdk.sdk.common.utils.JsonUtil;
import com.bellefen.fcsdk.sdk.common.utils.MD5;
import com.bellefen.store.common.async.Callback;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.AuthApi;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.bellefen.store.fcstore.auth.login.bean.MobileAuthRequestBean;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginResultHandler implements Callback {

    public final String credential;

    public final LoginStarter loginStarter;

    public final LoginCallBack callback;

    public LoginResultHandler(LoginCallBack loginCallBack, LoginStarter loginStarter, String credential) {
        this.loginStarter = loginStarter;
        this.credential = credential;
        this.callback = loginCallBack;
    }

    @Override
    public final void onError(Exception e) {
        // The exception itself is not passed on, so the caller only ever sees the generic auth
        // error.
        callback.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
    }

    @Override
    public final void onResult(Object result) {
        // The result is the capability JSONObject that LoginStarter wraps for AsyncJob.
        JSONObject capabilities = (JSONObject) result;
        String loginApi = AuthApi.getLoginApi();
        StoreLog.d("loginUrl\uff1a" + loginApi);
        try {
            // optString returns an empty string when loginMethod is missing, so the comparisons
            // below never see null. A method matching none of the branches leaves mCurrentAccount
            // unchanged.
            String loginMethod = new JSONObject(credential).optString("loginMethod");
            if (!"pwd".equals(loginMethod) && !"inherit".equals(loginMethod)) {
                if (loginMethod.equals("mobile")) {
                    // decoded credential starts with the account, followed by a comma
                    String decoded = MD5.decodeFromBase64(new JSONObject(credential).optString("credential"));
                    // Without a comma, indexOf returns -1 and substring throws, which the catch
                    // below reports as an auth error.
                    FCAuthProvider.mCurrentAccount = decoded.substring(0, decoded.indexOf(","));
                    StoreLog.d("mCurrentAccount\uff1a " + FCAuthProvider.mCurrentAccount);
                } else if (loginMethod.equals("mobileAuth")) {
                    MobileAuthRequestBean bean = JsonUtil.toObject(MD5.decodeFromBase64(new JSONObject(credential)
                            .optString("credential")), MobileAuthRequestBean.class);
                    if (bean != null) {
                        FCAuthProvider.mCurrentAccount = bean.getPhone();
                        FCAuthProvider.mMobileAuthType = bean.getType();
                    }
                    StoreLog.d("mCurrentAccount\uff1a " + FCAuthProvider.mCurrentAccount);
                }
            } else {
                // For pwd and inherit, the inner credential is itself a JSON string that holds an
                // account field.
                String accountCredential = new JSONObject(credential).optString("credential");
                FCAuthProvider.mCurrentAccount = new JSONObject(accountCredential).optString("account");
                StoreLog.d("mCurrentAccount\uff1a " + FCAuthProvider.mCurrentAccount);
            }
            String productKey = CommonCapabilities.getInstance().getProductKey();
            HashMap<String, Object> params = new HashMap<>();
            params.put("capability", capabilities);
            params.put("credential", AESUtil.encrypt(credential, productKey, productKey));
            // The response callback gets the original caller callback, this starter and the login
            // method.
            HttpHelper.obtain().post(loginApi, params, new LoginResponseCallback(callback, loginStarter, loginMethod));
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
        }
    }
}
