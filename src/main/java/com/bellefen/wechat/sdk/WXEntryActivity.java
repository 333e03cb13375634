/*
 * Receives WeChat SDK callbacks for login, bind and share requests and reports each result to one
 * process-wide WechatReqCallback. onCreate and onNewIntent hand the launching intent to the shared
 * IWXAPI from WeChatInitializer, which calls back into onResp. onResp picks a result code from the
 * response error code and the transaction tag, packs any credential JSON and a message into an
 * Intent, passes it to the callback and finishes the activity. Results are dropped unless a
 * callback was registered through WeChatInitializer.init(activity, callback) before the response
 * arrives.
 */
package com.bellefen.wechat.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Tags compared with BaseResp.transaction in onResp; a response carrying any other tag, or
	 * none, reaches no callback.
	 */
	public final static String TRANSACTION_TYPE_LOGIN_WECHAT = "login_wechat";
	public final static String TRANSACTION_TYPE_BIND_WECHAT = "bind_wechat";
	public final static String TRANSACTION_TYPE_SHARE_WECHAT = "share_wechat";

	/**
	 * Keys of the credential JSON built in onResp; key_credential is also the Intent extra name
	 * that carries that JSON string.
	 */
	public final static String key_credential = "credential";
	public final static String key_code = "code";
	public final static String key_app_id = "appid";
	public final static String key_loginMethod = "loginMethod";

	/**
	 * Result codes passed to WechatReqCallback: successes are 0 or positive, failures and cancels
	 * negative, and each transaction type has its own set.
	 */
	public static final int WECHAT_CODE_LOGIN_SUCCESS = 0; // 登录成功
	public static final int WECHAT_CODE_LOGIN_FAILURE = -1; // 登陆失败
	public static final int WECHAT_CODE_LOGIN_CANCEL = -2; // 登陆取消
	public static final int WECHAT_CODE_SHARE_SUCCESS = 1; // 分享成功
	public static final int WECHAT_CODE_SHARE_CANCEL = -3; // 分享取消
	public static final int WECHAT_CODE_SHARE_FAILURE = -4; // 分享失败
	public static final int WECHAT_CODE_BIND_SUCCESS = 2; // 第三方账号绑定成功
	public static final int WECHAT_CODE_BIND_FAILURE = -5; // 第三方账号绑定失败
	public static final int WECHAT_CODE_BIND_CANCEL = -6; // 第三方账号绑定取消

	private IWXAPI mWechatApi;

	private static final String key_message = "message";
	/**
	 * Static so the callback set by setReqCallback outlives activity instances; each new
	 * WXEntryActivity started by WeChat reports to it.
	 */
	private static WechatReqCallback mCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FCLog.d("onCreate");
		// Reuses the IWXAPI cached in WeChatInitializer, creating and registering it on the first
		// use in the process.
		mWechatApi = WeChatInitializer.init(this);
		mWechatApi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		FCLog.d("onNewIntent");

		// Replaces the stored intent so a later getIntent() returns the newest one; mWechatApi
		// already exists because onCreate ran on this instance.
		setIntent(intent);
		mWechatApi.handleIntent(intent, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		FCLog.d("onDestroy");
	}

	@Override
	public void onReq(BaseReq req) {
		FCLog.d("req:" + req);
	}

	@Override
	public void onResp(BaseResp resp) {
		FCLog.d("resp.errCode:" + resp.errCode);
		String msg;
		int code;
		String transaction = resp.transaction;
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				msg = "Success";
				FCLog.d(msg);
				FCLog.d( "transaction:" + transaction);
				// A successful response without a transaction tag sends no callback, but the
				// activity still finishes at the end of onResp.
				if (transaction == null) {
					break;
				}
				if (TRANSACTION_TYPE_SHARE_WECHAT.equals(transaction)) {
					FCLog.d("onResp--> ERR_OK: complete share Wechat  http request");
					// Share success carries no data Intent, so the callback receives null.
					onResponse(WECHAT_CODE_SHARE_SUCCESS, null);
					break;
				}
				if (TRANSACTION_TYPE_BIND_WECHAT.equals(transaction)) {
					FCLog.d("onResp--> ERR_OK: Start bind Wechat  http request");
					// The cast assumes a response tagged for bind is a SendAuth.Resp; any other
					// response type would throw ClassCastException here.
					SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
					String authCode = sendAuthResp.code;
					FCLog.d("code received: " + (authCode != null));

					try {
						// Bind credential is flat: {"appid": app id, "code": auth code},
						// serialized into the credential extra.
						JSONObject credential = new JSONObject();
						credential.put(WXEntryActivity.key_app_id, getWechatAppId());
						credential.put(WXEntryActivity.key_code, authCode);

						Intent data = getIntent(credential.toString(), msg);
						onResponse(WECHAT_CODE_BIND_SUCCESS, data);
					} catch (JSONException e) {
						// On a JSON failure no callback fires, so the caller gets no result for
						// this response.
						FCLog.d("Failed to bind wechat: " + e);
					}
				}
				else if (TRANSACTION_TYPE_LOGIN_WECHAT.equals(transaction)) {
					FCLog.d("onResp--> ERR_OK: Start login Wechat  http request");
					SendAuth.Resp sendAuthResp = (SendAuth.Resp) resp;
					String authCode = sendAuthResp.code;
					FCLog.d("code received: " + (authCode != null));

					try {
						JSONObject wechat = new JSONObject();
						wechat.put(WXEntryActivity.key_app_id, getWechatAppId());
						wechat.put(WXEntryActivity.key_code, authCode);

						// Login wraps the same appid/code object one level deeper:
						// {"loginMethod":"wechat","credential":{"appid":...,"code":...}}.
						JSONObject credential = new JSONObject();
						credential.put(WXEntryActivity.key_loginMethod, "wechat");
						credential.put(WXEntryActivity.key_credential, wechat);

						Intent data = getIntent(credential.toString(), msg);
						onResponse(WECHAT_CODE_LOGIN_SUCCESS, data);
					} catch (JSONException e) {
						FCLog.d("Failed to auth wechat: " + e);
					}
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				msg = "Auth denied";
				FCLog.d(msg);
				code = WECHAT_CODE_LOGIN_FAILURE;
				// On errors login, bind and share transactions each get their own code.
				if (TRANSACTION_TYPE_LOGIN_WECHAT.equals(transaction)) {
					// Error results carry an empty credential string plus the message describing
					// the error.
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				else if (TRANSACTION_TYPE_BIND_WECHAT.equals(transaction)) {
					onResponse(WECHAT_CODE_BIND_FAILURE, getIntent("", msg));
				}
				else if (TRANSACTION_TYPE_SHARE_WECHAT.equals(transaction)) {
					code = WECHAT_CODE_SHARE_FAILURE;
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				msg = "User canceled";
				FCLog.d(msg);
				code = WECHAT_CODE_LOGIN_CANCEL;
				if (TRANSACTION_TYPE_LOGIN_WECHAT.equals(transaction)) {
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				else if (TRANSACTION_TYPE_BIND_WECHAT.equals(transaction)) {
					onResponse(WECHAT_CODE_BIND_CANCEL, getIntent("", msg));
				}
				else if (TRANSACTION_TYPE_SHARE_WECHAT.equals(transaction)) {
					code = WECHAT_CODE_SHARE_CANCEL;
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				break;
			// Send failure, unsupported requests and any unlisted error code all map to the
			// failure codes with the message "Unknown error".
			case BaseResp.ErrCode.ERR_SENT_FAILED:
			case BaseResp.ErrCode.ERR_UNSUPPORT:
			default:
				msg = "Unknown error";
				FCLog.d(msg);
				code = WECHAT_CODE_LOGIN_FAILURE;
				if (TRANSACTION_TYPE_LOGIN_WECHAT.equals(transaction)) {
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				else if (TRANSACTION_TYPE_BIND_WECHAT.equals(transaction)) {
					onResponse(WECHAT_CODE_BIND_FAILURE, getIntent("", msg));
				}
				else if (TRANSACTION_TYPE_SHARE_WECHAT.equals(transaction)) {
					code = WECHAT_CODE_SHARE_FAILURE;
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				break;
			// Although this case follows default in source order, switch matching is by value, so
			// ERR_BAN still reaches this branch with its own message.
			case BaseResp.ErrCode.ERR_BAN:
				msg = "The APK signature is not consistent with the WeChat background configuration signature";
				FCLog.d(msg);
				code = WECHAT_CODE_LOGIN_FAILURE;
				if (TRANSACTION_TYPE_LOGIN_WECHAT.equals(transaction)) {
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				else if (TRANSACTION_TYPE_BIND_WECHAT.equals(transaction)) {
					onResponse(WECHAT_CODE_BIND_FAILURE, getIntent("", msg));
				}
				else if (TRANSACTION_TYPE_SHARE_WECHAT.equals(transaction)) {
					code = WECHAT_CODE_SHARE_FAILURE;
					Intent data = getIntent("", msg);
					onResponse(code, data);
				}
				break;
		}
		// Runs for every error code and transaction, so the activity closes after each response
		// whether or not a callback fired.
		finish();
	}

	private String getWechatAppId() {
		return WeChatInitializer.getWechatAppId(this);
	}

	private void onResponse(int code, Intent data) {
		// Reads the static field once into a local so the null check and the call use the same
		// reference.
		WechatReqCallback callback = mCallback;
		if (callback != null) {
			callback.onWechatReqResult(code, data);
		}
	}

	/**
	 * Private overload distinct from Activity.getIntent(); builds a fresh result Intent holding
	 * the credential JSON (or "") under "credential" and the message under "message".
	 */
	private Intent getIntent(String credential, String message) {
		Intent intent = new Intent();
		intent.putExtra(key_credential, credential);
		intent.putExtra(key_message, message);
		return intent;
	}

	/**
	 * Package-private; WeChatInitializer.init(activity, callback) calls it. Passing null stops
	 * result delivery.
	 */
	static void setReqCallback(WechatReqCallback callback) {
		mCallback = callback;
	}
}
