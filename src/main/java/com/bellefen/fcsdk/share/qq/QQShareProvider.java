/*
 * Shares images, links and videos through the QQ SDK, either to a QQ friend or to QZone, and
 * reports the outcome through one stored callback. init must run first: it keeps the activity and
 * the Tencent instance, and without it isAvailable returns false, so share reports the app as not
 * installed. share checks availability, validates the ShareObject in check, then builds a Bundle
 * in shareToQQ or shareToQZone and hands it to the SDK with this object as the listener. The
 * result arrives later through onComplete, onError or onCancel, which depend on the host passing
 * activity results into onActivityResult so Tencent can dispatch them.
 */
package com.bellefen.fcsdk.share.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.fcsdk.sdk.common.utils.BitmapUtils;
import com.bellefen.qq.sdk.QQInitializer;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareProvider implements ShareInterface, IUiListener {

    /**
     * Activity from init; the SDK calls and the app name use it rather than the activity passed to
     * each share.
     */
    private Activity mActivity;
    private Tencent mTencent;
    /**
     * Holds the caller's callback from share until the first listener result, which clears it so
     * each share reports at most once.
     */
    private FunctionalCallback2<FCCommonError, String> mCallback;

    @Override
    public void init(Activity activity) {
        FCLog.d("init QQ share provider");
        mActivity = activity;
        mTencent = QQInitializer.init(mActivity);
    }

    @Override
    public boolean isAvailable(Context context) {
        // mTencent is null before init and after onDestroy, and in both cases QQ counts as
        // unavailable.
        if (mTencent != null) {
            return mTencent.isQQInstalled(context);
        }

        return false;
    }

    @Override
    public void share(Activity activity, ShareObject shareObject, FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("share");
        // Stored before any check so the listener methods can report later; failures found here
        // are reported directly through the argument instead.
        mCallback = callback;

        if (isAvailable(activity)) {
            if (check(shareObject)) {
                // sceneType 0 goes to a QQ friend and 1 goes to QZone; any other value sends
                // nothing and invokes no callback.
                if (shareObject.sceneType == 0) {
                    shareToQQ(activity, shareObject);
                } else if (shareObject.sceneType == 1) {
                    shareToQZone(activity, shareObject);
                }
            } else {
                if (callback != null) {
                    FCCommonError error = new FCCommonError(FCCommonErrorCode.INVALID_ARGUMENT, "Sharing to QQ failed, invalid share parameter.");
                    callback.onComplete(error, null);
                }
            }
        } else {
            if (callback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Sharing to QQ failed, QQ app not installed.");
                callback.onComplete(error, null);
            }
        }
    }

    /**
     * The file name is fixed, so each image share overwrites the previous temporary file.
     */
    private String getLocalImagePath(Activity activity) {
        return activity.getExternalCacheDir().getAbsolutePath() + "/fcsdk_share_tmp.jpeg";
    }

    private String getImagePath(Activity activity, ShareObject shareObject) {
        if (shareObject != null) {
            // imageData wins over mediaPath: with both set, the bitmap is written to the cache
            // file and that path is returned, not mediaPath.
            if (shareObject.imageData != null) {
                BitmapUtils.saveBitmap(shareObject.imageData, getLocalImagePath(activity));
                return getLocalImagePath(activity);
            } else if (!TextUtils.isEmpty(shareObject.mediaPath)) {
                return shareObject.mediaPath;
            }
        }

        return null;
    }

    private boolean check(ShareObject shareObject) {
        boolean result = false;

        if (shareObject == null) {
            return result;
        }

        // contentType 0 needs imageData or a non-empty mediaPath, 1 needs a non-empty shareUrl,
        // and 2 needs a non-empty mediaPath plus a sceneType other than 0; for example, a video
        // with sceneType 0 fails here.
        if (shareObject.contentType == 0) {
            result = shareObject.imageData != null || !TextUtils.isEmpty(shareObject.mediaPath);
        } else if (shareObject.contentType == 1) {
            result = !TextUtils.isEmpty(shareObject.shareUrl);
        } else if (shareObject.contentType == 2) {
            // Video can only be shared to QZone
            if (shareObject.sceneType == 0) {
                return false;
            }

            result = !TextUtils.isEmpty(shareObject.mediaPath);
        }

        // Any contentType other than 0, 1 or 2 leaves result false, so share reports
        // INVALID_ARGUMENT.
        return result;
    }

    public void shareToQQ(Activity activity, ShareObject shareObject) {
        FCLog.d("Sharing to the friend of QQ.");

        // For link shares with no image this is null, and the null path is still put into the
        // bundle.
        String imgPath = getImagePath(activity, shareObject);
        FCLog.i("the path of image file: " + imgPath);

        Bundle params = new Bundle();

        // Image content (contentType 0) uses request type 5; links and any other type use 1.
        if (shareObject.contentType == 0) {
            params.putInt("req_type", 5);
        } else {
            params.putInt("req_type", 1);
        }
        params.putString("title", shareObject.title);
        params.putString("summary", shareObject.text);
        params.putString("targetUrl", shareObject.shareUrl);
        params.putString("imageLocalUrl", imgPath);

        params.putString("appName", AppUtil.getAppName(mActivity));
        mTencent.shareToQQ(mActivity, params, this);
    }

    public void shareToQZone(Activity activity, ShareObject shareObject) {
        FCLog.d("Sharing to the zone of QQ.");

        Bundle params = new Bundle();
        // The summary is set from text first and replaced below only for links that have text.
        params.putString("summary", shareObject.text);
        params.putInt("req_type", 3);

        if (shareObject.contentType == 0) {
            String imgPath = getImagePath(activity, shareObject);
            FCLog.d("the path of image file: " + imgPath);
            ArrayList<String> imgUrlList = new ArrayList<String>();
            imgUrlList.add(imgPath);
            params.putStringArrayList("imageUrl", imgUrlList);
        } else if (shareObject.contentType == 1){
            // Text "Hi" and url "u" give the summary "Hi u"; with empty text the url is not added
            // to the summary at all.
            if (!TextUtils.isEmpty(shareObject.text)) {
                params.putString("summary", shareObject.text + " " + shareObject.shareUrl);
            }
        } else {
            // The request type 3 set above is replaced by 4, with the video taken from mediaPath.
            params.putInt("req_type", 4);
            params.putString("videoPath", shareObject.mediaPath);
        }

        // mActivity must be non-null here, which holds only if init ran before share.
        mTencent.publishToQzone(mActivity, params, this);

    }

    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {
        FCLog.d("onDestroy");
        // After this isAvailable returns false until init runs again.
        if (mTencent != null) {
            mTencent = null;
        }
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only forward the request codes used by QQ sharing
        if (requestCode == 10103 || requestCode == 10104
                || requestCode == 11103) {
            FCLog.d("onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
            // Tencent parses the result and calls back onComplete, onError or onCancel on this
            // object.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onComplete(Object response) {
        FCLog.d("Sharing to QQ success.");
        if (mCallback != null) {
            // Clearing the callback turns any later listener call for the same share into a log
            // line only.
            mCallback.onComplete(null, "Share to QQ succeed!");
            mCallback = null;
        }
    }

    @Override
    public void onError(UiError uiError) {
        FCLog.d("Sharing to QQ failed: " + uiError.errorMessage);
        if (mCallback != null) {
            FCCommonError error = new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Share to QQ failed, " + uiError.errorMessage);
            mCallback.onComplete(error, null);
            mCallback = null;
        }
    }

    @Override
    public void onCancel() {
        FCLog.d("Sharing to QQ failed: user cancel");
        if (mCallback != null) {
            FCCommonError error = new FCCommonError(FCCommonErrorCode.USER_CANCEL, "Share to QQ failed, user cancel.");
            mCallback.onComplete(error, null);
            mCallback = null;
        }
    }

    @Override
    public void onWarning(int code) {
        // Warnings only go to the log and neither complete nor clear the callback.
        FCLog.w("onWarning: " + code);
    }
}
