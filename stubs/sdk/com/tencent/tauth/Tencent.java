/* Stand-in for the QQ Connect SDK's Tencent entry point (not served on Maven Central); only the members this app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.b.b;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login and share go to the QQ app: each starts an activity of package com.tencent.mobileqq for a
 * result, and the app hands that result back through onActivityResultData.
 */
public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_SHARE_TO_QQ = 10103;
    private static final int REQUEST_SHARE_TO_QZONE = 10104;

    private static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    private static final String ACTION_SHARE_TO_QQ = "com.tencent.tauth.action.SHARE_TO_QQ";
    private static final String ACTION_SHARE_TO_QZONE = "com.tencent.tauth.action.SHARE_TO_QZONE";

    // Extras of the intents sent to QQ (share intents also carry every entry of the share params).
    private static final String EXTRA_APP_ID = "app_id";
    private static final String EXTRA_SCOPE = "scope";

    // Extras read from QQ's result intent.
    private static final String EXTRA_ERROR_CODE = "error_code";
    private static final String EXTRA_ERROR_MSG = "error_msg";
    private static final String EXTRA_RESPONSE = "response";

    // Error codes of the stand-in's own failures.
    private static final int ERROR_NOT_PERMITTED = -1;
    private static final int ERROR_NO_APP_ID = -2;
    private static final int ERROR_QQ_NOT_FOUND = -3;
    private static final int ERROR_BAD_RESPONSE = -4;

    /** Whether the user has agreed that the SDK may run; login and share refuse until then. */
    private static volatile boolean sPermissionGranted;

    private final String mAppId;
    private String mAccessToken;
    private String mExpiresIn;
    private String mOpenId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static void setIsPermissionGranted(boolean granted) {
        sPermissionGranted = granted;
    }

    /**
     * The context and the file provider authority are not needed by the stand-in, which passes
     * local image paths to QQ as given.
     */
    public static Tencent createInstance(String appId, Context context, String fileProviderAuthority) {
        return new Tencent(appId);
    }

    public boolean isQQInstalled(Context context) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Asks QQ to log the user in with the given scope; the answer arrives with REQUEST_LOGIN. */
    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = newQQIntent(ACTION_LOGIN);
        intent.putExtra(EXTRA_SCOPE, scope);
        startQQ(activity, intent, REQUEST_LOGIN, listener);
    }

    /** Sends the share params to QQ as extras; the answer arrives with REQUEST_SHARE_TO_QQ. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newQQIntent(ACTION_SHARE_TO_QQ);
        if (params != null) {
            intent.putExtras(params);
        }
        startQQ(activity, intent, REQUEST_SHARE_TO_QQ, listener);
    }

    /** Sends the share params to QZone as extras; the answer arrives with REQUEST_SHARE_TO_QZONE. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        Intent intent = newQQIntent(ACTION_SHARE_TO_QZONE);
        if (params != null) {
            intent.putExtras(params);
        }
        startQQ(activity, intent, REQUEST_SHARE_TO_QZONE, listener);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    /** Forgets the session set through setAccessToken and setOpenId. */
    public void logout(Context context) {
        mAccessToken = null;
        mExpiresIn = null;
        mOpenId = null;
    }

    /**
     * Reads QQ's answer to a login or share and reports it to the listener: a cancelled or empty
     * result calls onCancel, an "error_code" extra calls onError, anything else calls onComplete
     * with the JSON object of the "response" extra. Returns false, reporting nothing, for a request
     * code this class did not start.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_SHARE_TO_QQ
                && requestCode != REQUEST_SHARE_TO_QZONE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        // The result comes from another app, so any URI access it tries to grant is dropped.
        b.a(data);

        if (resultCode == Activity.RESULT_CANCELED || data == null) {
            listener.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR_CODE)) {
            listener.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, 0),
                    data.getStringExtra(EXTRA_ERROR_MSG)));
        } else {
            String response = data.getStringExtra(EXTRA_RESPONSE);
            try {
                listener.onComplete(TextUtils.isEmpty(response) ? new JSONObject() : new JSONObject(response));
            } catch (JSONException e) {
                listener.onError(new UiError(ERROR_BAD_RESPONSE, "Malformed response: " + e.getMessage()));
            }
        }
        return true;
    }

    private Intent newQQIntent(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtra(EXTRA_APP_ID, mAppId);
        return intent;
    }

    private void startQQ(Activity activity, Intent intent, int requestCode, IUiListener listener) {
        if (!sPermissionGranted) {
            reportError(listener, ERROR_NOT_PERMITTED, "The user has not allowed the QQ SDK to run.");
            return;
        }
        if (TextUtils.isEmpty(mAppId)) {
            reportError(listener, ERROR_NO_APP_ID, "No QQ app id.");
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            reportError(listener, ERROR_QQ_NOT_FOUND, "QQ cannot handle the request.");
        }
    }

    private static void reportError(IUiListener listener, int code, String message) {
        if (listener != null) {
            listener.onError(new UiError(code, message));
        }
    }
}
