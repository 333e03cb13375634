/*
 * Shares an image, a link or a video to the Weibo app through the Weibo open SDK, and reports the
 * outcome through a two-argument callback. share stores the caller's callback, initializes the SDK
 * on first use, and checks the input and that Weibo is installed. It then switches on contentType
 * to a builder that fills a WeiboMultiMessage and hands it to shareMessage. Problems found before
 * sending are reported at once through onShareError. The final result arrives later: the host
 * forwards onActivityResult, doResultIntent routes it to onComplete, onError or onCancel here, and
 * each of those uses the same stored callback.
 */
package com.bellefen.fcsdk.share.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCFileProvider;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoSourceObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.SdkListener;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeiboShareProvider implements ShareInterface, WbShareCallback {

    /**
     * Null until init runs. While it is null, isAvailable reports false and onActivityResult
     * ignores results.
     */
    private IWBAPI mWbAPI;
    /**
     * Holds the callback of the most recent share call. A later share replaces it, so a result
     * that arrives afterwards goes to the newer caller.
     */
    private FunctionalCallback2<FCCommonError, String> callback;



    @Override
    public void init(Activity activity) {
        // The app key comes from the host app's manifest meta-data entry "weibo_app_key".
        String appKey = AppUtil.getMetaDataString(activity, "weibo_app_key");
        AuthInfo authInfo = new AuthInfo(activity, appKey, null, null);
        mWbAPI = WBAPIFactory.createWBAPI(activity);
        // The listener only logs the registration result. share carries on straight after init
        // without waiting for it.
        mWbAPI.registerApp(activity, authInfo, new SdkListener() {
            @Override
            public void onInitSuccess() {
                FCLog.i("SDK init Weibo successful.");
            }

            @Override
            public void onInitFailure(Exception e) {
                FCLog.e("SDK init Weibo failed: " + e.getMessage());
            }
        });
    }

    @Override
    public boolean isAvailable(Context context) {
        if (mWbAPI != null) {
            // The context argument is not used; the answer comes from the SDK handle alone.
            return mWbAPI.isWBAppInstalled();
        }
        return false;
    }

    @Override
    public void share(Activity activity,ShareObject shareObject,FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("share");
        // Stored before any check so that onShareError, which calls it directly, has a target.
        this.callback = callback;
        //Lazy initialization
        if(mWbAPI == null){
            init(activity);
        }

        if(shareObject == null){
            onShareError("parameter invalid.");
            return;
        }

        // Runs after the lazy init above, so even a first call gets a real installed check.
        if(!isAvailable(activity)) {
            onShareError("please install Weibo App first.");
            return;
        }

        // 0: image, 1: web link, 2: video
        switch (shareObject.contentType) {
            case 0:
                shareImageContent(activity,shareObject);
                break;
            case 1:
                shareLinkContent(activity,shareObject);
                break;
            case 2:
                shareVideoContent(activity,shareObject);
                break;
            // Any other value, such as 3 or -1, ends the share with an error and sends nothing.
            default:
                onShareError("the contentType is invalid.");
                break;
        }
    }

    private void shareImageContent(Activity activity,ShareObject shareObject) {
        FCLog.d("Sharing image content to Weibo.");
        // Either imageData or mediaPath, which getImageBitmap decodes.
        if (shareObject.imageData != null || !TextUtils.isEmpty(shareObject.mediaPath)) {
            // The text object is always attached, even when shareObject.text is null.
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            textObject.text = shareObject.text;
            weiboMessage.textObject = textObject;

            Bitmap bitmap = getImageBitmap(shareObject);
            // If mediaPath can't be decoded, the bitmap is null and the message is sent with text
            // only, without an error.
            if (bitmap != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageData(bitmap);
                weiboMessage.imageObject = imageObject;
            }
            mWbAPI.shareMessage(activity, weiboMessage, true);
        } else {
            onShareError("Invalid share parameter, the imageUri is null.");
        }
    }

    private void shareLinkContent(Activity activity,ShareObject shareObject) {
        FCLog.d("Sharing link content to Weibo.");
        // Accepts any non-empty string beginning with "http", which covers "https" too.
        if(!isUrl(shareObject.shareUrl)) {
            onShareError("the webUrl is invalid.");
            return;
        }

        // A null thumbImageData falls back to the app icon, so this only stops the share when
        // encoding or icon loading fails.
        byte[] thumbData = getThumbData(activity,shareObject.thumbImageData);
        if(thumbData == null){
            onShareError("the thumbImageData is invalid.");
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        // The link travels inside the text: text "Look" and a url give "Look " followed by the
        // url, and empty text gives the url alone.
        if (!TextUtils.isEmpty(shareObject.text)) {
            textObject.text = shareObject.text + " " + shareObject.shareUrl;
        } else {
            textObject.text = shareObject.shareUrl;
        }

        weiboMessage.textObject = textObject;
        mWbAPI.shareMessage(activity, weiboMessage, true);
    }

    private void shareVideoContent(Activity activity,ShareObject shareObject) {
        if (TextUtils.isEmpty(shareObject.mediaPath)) {
            onShareError("Invalid share parameter, the mediaPath is null.");
            return;
        }

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        // Unlike image sharing, no text object is attached when the text is empty.
        if(!TextUtils.isEmpty(shareObject.text)){
            TextObject textObject = new TextObject();
            textObject.text = shareObject.text;
            weiboMessage.textObject = textObject;
        }
        VideoSourceObject videoSourceObject = new VideoSourceObject();
        // The path is turned into a Uri that the Weibo app can open; see getMediaUri.
        videoSourceObject.videoPath = getMediaUri(activity, shareObject.mediaPath);
        weiboMessage.videoSourceObject = videoSourceObject;

        mWbAPI.shareMessage(activity, weiboMessage, true);
    }



    public Uri getMediaUri(Activity activity,String mediaPath) {
        File mediaFile = new File(mediaPath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority = activity.getPackageName() + ".fc.fileProvider";
            return FCFileProvider.getUriForFile(activity, authority, mediaFile);
        } else {
            return Uri.fromFile(mediaFile);
        }
    }

    private boolean isUrl(String url) {
        boolean ret = false;
        try {
            if (!TextUtils.isEmpty(url) && (url.startsWith("https") || url.startsWith("http")))
                ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * imageData wins when both are set. mediaPath is decoded from disk only when imageData is
     * null, and a null shareObject gives null.
     */
    private Bitmap getImageBitmap(ShareObject shareObject) {
        if (shareObject != null) {
            if(shareObject.imageData != null){
                return  shareObject.imageData;
            }
            if (!TextUtils.isEmpty(shareObject.mediaPath))
                return BitmapFactory.decodeFile(shareObject.mediaPath);
        }
        return null;
    }

    /**
     * An existing bitmap is encoded as JPEG at quality 100. A null bitmap falls back to the app
     * icon, and an encoding exception gives null.
     */
    private byte[] getThumbData(Activity activity,Bitmap bitmap){
        if(bitmap != null){
            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                return outputStream.toByteArray();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }else{
            return getAppIconBytes(activity);
        }
    }

    /**
     * Renders the launcher icon drawable into a bitmap of its intrinsic size and encodes it as
     * PNG. The bitmap is ARGB_8888 when the icon has transparency and RGB_565 when it is opaque.
     * Any failure, such as the package lookup throwing, gives null.
     */
    private byte[] getAppIconBytes(Activity activity) {
        try {
            PackageManager packageManager = activity.getPackageManager();
            Drawable drawable = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES).applicationInfo.loadIcon(activity.getPackageManager());
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            return outputStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Every pre-send failure is reported as SYSTEM_ERROR with the given message and a null result
     * string.
     */
    private void onShareError(String errorMsg){
        FCCommonError error = new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, errorMsg);
        FCLog.e("Sharing to Weibo failed: " + error);
        callback.onComplete(error,null);
    }



    @Override
    public void onCreate(Activity activity){}



    @Override
    public void onStart(Activity activity) {}



    @Override
    public void onRestart(Activity activity){}



    @Override
    public void onResume(Activity activity) {

    }



    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity){

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onNewIntent(Activity activity,Intent newIntent){}


    @Override
    public void onConfigurationChanged(Activity activity,Configuration newConfig){}



    @Override
    public void onRequestPermissionsResult(Activity activity,int requestCode, String[] permissions, int[] grantResults) {

    }



    /**
     * Weibo's share result comes back as an activity result, so the host must forward this call
     * for onComplete, onError or onCancel to fire.
     */
    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
        if (mWbAPI != null) {
            FCLog.d("onActivityResult: requestCode: " + requestCode +", resultCode: " + resultCode);

            // Passing this makes the SDK report through the WbShareCallback methods below.
            mWbAPI.doResultIntent(data, this);
        }
    }



    @Override
    public void onComplete() {
        // The null check covers the case where the SDK calls back without a share having run in
        // this instance.
        if (callback != null) {
            FCLog.i("Sharing to Weibo successfully.");
            callback.onComplete(null,"Sharing to Weibo successfully.");
        }
    }



    @Override
    public void onError(UiError uiError) {
        if (callback != null) {
            FCLog.e("Sharing to weibo failed, code: " + uiError.errorCode + ", msg: " + uiError.errorMessage + ", detail: " + uiError.errorDetail);
            // Weibo's own error code is only logged; the caller always receives SYSTEM_ERROR with
            // Weibo's message.
            callback.onComplete(new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR,uiError.errorMessage),null);
        }
    }



    @Override
    public void onCancel() {
        if (callback != null) {
            // Cancellation is the only outcome here reported as USER_CANCEL instead of
            // SYSTEM_ERROR.
            FCCommonError error = new FCCommonError(FCCommonErrorCode.USER_CANCEL, "user cancel.");
            FCLog.i("Sharing to weibo failed: "+ error);
            callback.onComplete(error,null);
        }
    }


}
