/*
 * Starts WeChat sign-in and binding by sending SendAuth requests, then routes the result codes
 * delivered to onWechatReqResult to a login callback or a bind callback. onCreate must run first,
 * because the install and network checks and the toasts use the activity it stores. login and bind
 * each store their callback and check that the client is installed (only login also checks the
 * network), then register this object with WeChatInitializer and send a request marked by its
 * transaction string. onWechatReqResult reads the "credential" extra and reports success, failure
 * or cancel according to the code; on bind success it also parses appid and code out of that JSON.
 */
package com.bellefen.store.fcstore.auth.wechat;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.fcsdk.sdk.common.FCResources;
import com.bellefen.fcsdk.sdk.common.utils.NetworkUtils;
import com.bellefen.fcsdk.sdk.common.utils.ToastUtils;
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
import com.bellefen.wechat.sdk.WXEntryActivity;
import com.bellefen.wechat.sdk.WeChatInitializer;
import com.bellefen.wechat.sdk.WechatReqCallback;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 微信登录提供者
 */
public class WechatLoginProvider implements LoginProvider, WechatReqCallback {
    /**
     * Set only by onCreate; used for the install and network checks and for the toasts.
     */
    private Activity mActivity;

    /**
     * Kept so that the result arriving later in onWechatReqResult can reach the caller of login.
     */
    private LoginCallBack mLoginCallBack;
    /**
     * Kept for the bind result in the same way; login and bind each hold their own callback.
     */
    private BindCallBack mBindCallBack;

    @Override
    public boolean isInstalledApp() {
        return ApkUtils.isWechatInstalled(mActivity);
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

    /**
     * WeChat results do not come through here; they arrive through onWechatReqResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void login(Activity activity, LoginCallBack loginCallBack) {
        // Stored before the checks below. If either check fails, the callback hears an auth error.
        mLoginCallBack = loginCallBack;
        // 没有安装微信
        if (!isInstalledApp()) {
            ToastUtils.toast(mActivity, "未安装微信客户端，请安装后重试");
            loginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }
        // 网络判断
        if (!NetworkUtils.isOnline(mActivity)) {
            ToastUtils.toast(mActivity.getApplicationContext(),
                    FCResources.getInstance(mActivity).getString("bellefen_store_common_net_error"));
            loginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }
        // 微信登录
        loginWithWechat(activity);
    }

    /**
     * 登录到微信
     * @param activity 发起登录的Activity
     */
    private void loginWithWechat(Activity activity) {
        StoreLog.d("Send auth request to login wechat");
        // Passing this as the WechatReqCallback is what routes the eventual result into
        // onWechatReqResult.
        IWXAPI api = WeChatInitializer.init(activity, this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        // The transaction string is the only difference from the bind request, which sends
        // "bind_wechat" instead.
        req.transaction = "login_wechat";
        api.sendReq(req);
        // This line is logged whatever sendReq returned.
        StoreLog.i("Send wechat login request successfully.");
    }

    @Override
    public void logout(LogoutCallBack logoutCallBack) {
        // No SDK call is made; logout always reports success.
        logoutCallBack.onSuccess("logout wechat success");
    }

    @Override
    public void bind(Activity activity, BindCallBack bindCallBack) {
        // Unlike login, bind checks only that the client is installed and skips the network check.
        mBindCallBack = bindCallBack;

        if (!isInstalledApp()) {
            ToastUtils.toast(mActivity, "未安装微信客户端，请安装后重试");
            bindCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
            return;
        }

        bindToWechat(activity);
    }

    /**
     * 绑定到微信
     * @param activity 发起绑定的Activity
     */
    private void bindToWechat(Activity activity) {
        StoreLog.d("Send auth request to bind wechat");
        IWXAPI api = WeChatInitializer.init(activity, this);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "none";
        req.transaction = "bind_wechat";
        api.sendReq(req);
    }

    @Override
    public void onLoginSuccess() {
        // Only logs; no state changes.
        StoreLog.d("wechat login success");
    }

    @Override
    public void onLoginFailure(FCStoreError error) {
        StoreLog.e(error.toString());
        // The error is always logged, but only STORE_AUTH_ERROR also shows a toast.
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
    public void onWechatReqResult(int code, Intent data) {
        // When data is null, neither callback hears anything for any code.
        if (data != null) {
            // May be null; login success hands it to the callback unchanged.
            String credential = data.getStringExtra("credential");
            StoreLog.d("credential received: " + (credential != null));
            // The WECHAT_CODE_LOGIN_* codes go to the login callback; the WECHAT_CODE_BIND_* codes to
            // the bind callback. Any other code reaches no callback.
            switch (code) {
                // 登录成功
                case WXEntryActivity.WECHAT_CODE_LOGIN_SUCCESS:
                    if (mLoginCallBack != null) {
                        mLoginCallBack.onSuccess("wechat", credential);
                    }
                    break;
                // 登录失败
                case WXEntryActivity.WECHAT_CODE_LOGIN_FAILURE:
                    if (mLoginCallBack != null) {
                        mLoginCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                    }
                    break;
                // 登录取消
                case WXEntryActivity.WECHAT_CODE_LOGIN_CANCEL:
                    if (mLoginCallBack != null) {
                        mLoginCallBack.onCancel();
                    }
                    break;
                // 绑定失败
                case WXEntryActivity.WECHAT_CODE_BIND_FAILURE:
                    if (mBindCallBack != null) {
                        mBindCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_ERROR));
                    }
                    break;
                // 绑定取消
                case WXEntryActivity.WECHAT_CODE_BIND_CANCEL:
                    if (mBindCallBack != null) {
                        // A bind cancel is reported through onError with STORE_AUTH_CANCEL, while
                        // a login cancel uses onCancel.
                        mBindCallBack.onError(new FCStoreError(FCStoreError.DErrorType.STORE_AUTH_CANCEL));
                    }
                    break;
                // 绑定成功
                case WXEntryActivity.WECHAT_CODE_BIND_SUCCESS:
                    try {
                        Map<String, Object> param = new HashMap<>();
                        // For example, {"appid":"a","code":"c"} gives param {appid=a, code=c}, and
                        // the raw string is passed on as well; a malformed string or a missing key
                        // throws JSONException.
                        JSONObject result = new JSONObject(credential);
                        String appId = result.getString("appid");
                        String authCode = result.getString("code");
                        param.put("appid", appId);
                        param.put("code", authCode);
                        if (mBindCallBack != null) {
                            mBindCallBack.onSuccess("wechat", param, credential);
                        }
                    } catch (JSONException e) {
                        // When parsing fails, the bind callback hears nothing.
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
