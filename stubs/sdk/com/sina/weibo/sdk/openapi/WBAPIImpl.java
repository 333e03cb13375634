/* Stand-in for the Weibo SDK's IWBAPI implementation (not served on Maven Central); only what this app calls. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.sina.weibo.sdk.a.TaskExecutor;
import com.sina.weibo.sdk.a.c;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

/**
 * Shares by starting an activity of package com.sina.weibo for a result, with the message's parts
 * as extras, and reads Weibo's answer from the result intent.
 */
final class WBAPIImpl implements IWBAPI {

    private static final String TAG = "WBAPI";

    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    private static final int REQUEST_SHARE = 10001;

    // Extras of the share intent.
    private static final String EXTRA_APP_KEY = "app_key";
    private static final String EXTRA_CLIENT_ONLY = "client_only";
    private static final String EXTRA_TEXT = "text";
    private static final String EXTRA_IMAGE_DATA = "image_data";
    private static final String EXTRA_VIDEO_URI = "video_uri";

    // Extras read from Weibo's result intent.
    private static final String EXTRA_RESULT_CODE = "result_code";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_ERROR_CODE = "error_code";
    private static final String EXTRA_ERROR_DETAIL = "error_detail";

    private final Context mContext;
    /** The app key of the last successful registerApp, or null before one. */
    private volatile String mAppKey;

    WBAPIImpl(Context context) {
        mContext = context;
    }

    @Override
    public void registerApp(Context context, AuthInfo authInfo, SdkListener listener) {
        String appKey = authInfo == null ? null : authInfo.getAppKey();
        TaskExecutor.execute(new RegisterTask(appKey, listener));
    }

    @Override
    public boolean isWBAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, mAppKey);
        intent.putExtra(EXTRA_CLIENT_ONLY, clientOnly);
        if (message != null) {
            if (message.textObject != null) {
                intent.putExtra(EXTRA_TEXT, message.textObject.text);
            }
            if (message.imageObject != null && message.imageObject.imageData != null) {
                intent.putExtra(EXTRA_IMAGE_DATA, message.imageObject.imageData);
            }
            if (message.videoSourceObject != null && message.videoSourceObject.videoPath != null) {
                intent.putExtra(EXTRA_VIDEO_URI, message.videoSourceObject.videoPath);
                // Weibo may read the video only through this grant.
                intent.setClipData(ClipData.newRawUri("video", message.videoSourceObject.videoPath));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            // shareMessage has no callback, so this is only logged.
            Log.w(TAG, "Weibo cannot handle the share.", e);
        }
    }

    /**
     * A result counts as a success only when its "result_code" extra is RESULT_OK. An "error"
     * extra reports onError; a missing intent, a missing code or RESULT_CANCELED reports onCancel.
     */
    @Override
    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (callback == null) {
            return;
        }
        if (data == null) {
            callback.onCancel();
        } else if (data.hasExtra(EXTRA_ERROR)) {
            callback.onError(new UiError(data.getIntExtra(EXTRA_ERROR_CODE, -1),
                    data.getStringExtra(EXTRA_ERROR), data.getStringExtra(EXTRA_ERROR_DETAIL)));
        } else if (data.getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_CANCELED) == Activity.RESULT_OK) {
            callback.onComplete();
        } else {
            callback.onCancel();
        }
    }

    /** Checks and keeps the app key in the background, then answers the listener on the main thread. */
    private final class RegisterTask extends c<Void, Void, Exception> {

        private final String mTaskAppKey;
        private final SdkListener mListener;

        RegisterTask(String appKey, SdkListener listener) {
            mTaskAppKey = appKey;
            mListener = listener;
        }

        @Override
        protected Exception l() {
            if (TextUtils.isEmpty(mTaskAppKey)) {
                return new IllegalArgumentException("The Weibo app key is empty.");
            }
            mAppKey = mTaskAppKey;
            return null;
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (mListener == null) {
                return;
            }
            if (error == null) {
                mListener.onInitSuccess();
            } else {
                mListener.onInitFailure(error);
            }
        }
    }
}
