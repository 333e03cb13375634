/*
 * Signs a user in through the QQ client and turns the returned token and openid into a JSON
 * credential for a LoginCallBack. onCreate must run first, because the install check, the network
 * check and the toasts all use the activity it stores. login runs both checks, then loginWithQQ
 * sets up a Tencent instance and starts an SDK login with mLoginListener; the SDK result comes
 * back through onActivityResult, which hands it to that same listener. The listener checks the
 * response, stores the token and openid on the Tencent instance, and reports success, error or
 * cancel to the callback that login saved.
 */
package com.bellefen.store.fcstore.auth.qq;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.NetworkUtils;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
import com.bellefen.qq.sdk.QQInitializer;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnExtrasCallBack;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.interfaces.LoginProvider;
import com.bellefen.store.common.utils.ApkUtils;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.common.utils.StoreLog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Description: QQ登录提供者
 */
public class QqLoginProvider implements LoginProvider {
    /**
     * Set only by onCreate; the install and network checks, the toasts and logout all read it.
     */
    private Activity mActivity;
    /**
     * Stays null until the first login; while it is null, logout skips the SDK logout.
     */
    private Tencent mTencent;
    private String mAppId;

    /**
     * Each login call replaces this, so listener results always go to the callback stored by the
     * most recent login.
     */
    private LoginCallBack mLoginCallBack;

    /**
     * The SDK login call and onActivityResult both use this one listener, so a result follows the
     * same path however it arrives.
     */
    private final IUiListener mLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object value) {
            StoreLog.d( "onComplete");
            if (value == null) {
                StoreLog.d("Response is null!");
                mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                return;
            }

            // A null or empty response counts as a failed login and never reaches the token
            // parsing.
            JSONObject response = (JSONObject) value;
            if (response.length() == 0) {
                StoreLog.d("Response is empty!");
                mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                return;
            }
            initOpenIdAndToken(response);
        }

        // 初始化openid和凭证
        private void initOpenIdAndToken(JSONObject response) {
            // getString throws if a key is missing; the catch below reports it as an auth error.
            try {
                // 获取凭证
                String token = response.getString("access_token");
                String expires = response.getString("expires_in");
                String openId = response.getString("openid");
                // All three values must be non-empty; for example, a token and expiry with an
                // empty openid goes to the error branch and saves nothing.
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                    // 保存到Tencent实例
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                    // Builds
                    // {"loginMethod":"qq","credential":{"openid":<openid>,"openKey":<token>}}, so
                    // the access token travels under the key openKey.
                    JSONObject credential = new JSONObject();
                    JSONObject innerCred = new JSONObject();
                    innerCred.put("openid", openId);
                    innerCred.put("openKey", token);
                    credential.put("loginMethod", "qq");
                    credential.put("credential", innerCred);
                    if (mLoginCallBack != null) {
                        mLoginCallBack.onSuccess("qq", credential.toString());
                    }
                } else {
                    if (mLoginCallBack != null) {
                        mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                    }
                }
            } catch (Exception e) {
                StoreLog.e(e.getMessage());
                e.printStackTrace();
                if (mLoginCallBack != null) {
                    mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                }
            }
        }

        @Override
        public void onError(UiError e) {
            // The SDK's code and message are only logged; the callback gets a generic
            // STORE_AUTH_ERROR either way.
            StoreLog.e("errorCode: " + e.errorCode + "  errorMessage: " + e.errorMessage);
            mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
        }

        @Override
        public void onCancel() {
            StoreLog.d("onCancel");
            mLoginCallBack.onCancel();
        }

        @Override
        public void onWarning(int code) {
            // Warnings are logged only and reach no callback.
            StoreLog.w("onWarning");
        }
    };

    @Override
    public void login(Activity activity, LoginCallBack callBack) {
        // Stored before the checks so that their failures can be reported to this same callback.
        mLoginCallBack = callBack;

        // If a check fails, the user sees a toast and the callback hears an auth error.
        if (!this.isInstalledApp()) {
            // The toast uses the activity from onCreate, not the activity passed to login.
            ToastUtils.toast(mActivity.getApplicationContext(), "未安装QQ客户端，请安装后重试");
            mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }

        if (!NetworkUtils.isOnline(mActivity)) {
            ToastUtils.toast(mActivity.getApplicationContext(),
                    FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error"));
            mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }

        // The activity passed to login is the one the SDK login itself runs on.
        loginWithQQ(activity);
    }

    /**
     * 使用QQ进行登录
     * @param activity 发起登录的Activity
     */
    private void loginWithQQ(Activity activity) {
        // Every login gets a fresh instance from QQInitializer, replacing any earlier one.
        mTencent = QQInitializer.init(activity);
        mAppId = QQInitializer.getAppId(activity);
        // The result arrives later through mLoginListener, either directly or through
        // onActivityResult.
        mTencent.login(activity, "all", mLoginListener);
    }

    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        if (mTencent != null) {
            mTencent.logout(mActivity);
        }
        // Success is reported even when no login ever created a Tencent instance.
        logoutCallBack.onSuccess("QQ logout success");
    }

    @Override
    public void bind(Activity activity, BindCallBack bindCallBack) {
        // qq 不支持绑定操作
    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onLoginFailure(FCStoreError error) {
        // Only STORE_AUTH_ERROR shows a toast; any other error code passes silently.
        if (error.getErrorCode() == FCStoreError.DErrorType.STORE_AUTH_ERROR.getErrorCode()) {
            ToastUtils.toast(mActivity.getApplicationContext(),
                    FCResources.getInstance(mActivity).getString("settings_store_auth_login_error"));
        }
    }

    @Override
    public void doExtras(String tag, OnExtrasCallBack callBack) {

    }

    @Override
    public void getFriendsList(boolean refresh, OnGetFriends callback) {
        // Friend lists are not supported; this always answers with two nulls.
        callback.onGetFriends(null, null);
    }

    @Override
    public void checkToken(CheckTokenCallBack callback) {
        // Reports the token as valid without any check.
        callback.onChecked(true);
    }

    @Override
    public boolean isInstalledApp() {
        return ApkUtils.isQQInstalled(mActivity);
    }

    @Override
    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录的请求码
        if (requestCode == 11101) {
            // Only this request code is passed to the listener; every other activity result is
            // ignored.
            StoreLog.d("onActivityResult: requestCode:" + requestCode + " resultCode:" + resultCode);
            Tencent.onActivityResultData(requestCode, resultCode, data, mLoginListener);
        }
    }
}
