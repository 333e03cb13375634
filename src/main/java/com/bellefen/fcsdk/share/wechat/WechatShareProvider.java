/*
 * Shares an image or a web link to WeChat with the open SDK's SendMessageToWX request and passes
 * the outcome to the caller's callback. init keeps the activity and registers this object with
 * WeChatInitializer, which returns the IWXAPI held in a static field shared by every instance;
 * share calls init itself when no activity is stored yet. share keeps the ShareObject and callback
 * in fields, then sends contentType 0 to shareImage and every other type to shareWebLink, both of
 * which read that stored object. Thumbnails are built by bmpToByteArray, and the result comes back
 * later through onWechatReqResult.
 */
package com.bellefen.fcsdk.share.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.utils.BitmapUtils;
import com.bellefen.wechat.sdk.WXEntryActivity;
import com.bellefen.wechat.sdk.WeChatInitializer;
import com.bellefen.wechat.sdk.WechatReqCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;

public class WechatShareProvider implements ShareInterface, WechatReqCallback {

    private Activity mContext;
    private ShareObject mShareObject;
    /**
     * Static, so the API from the most recent init is used by every instance.
     */
    private static IWXAPI wechatApi;

    private FunctionalCallback2<FCCommonError, String> mCallback;

    @Override
    public void init(Activity activity) {
        FCLog.d("init wechat share provider");
        mContext = activity;
        wechatApi = WeChatInitializer.init(activity, this);
    }

    @Override
    public void share(Activity activity, ShareObject shareObject, FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("share");
        // Lazy init lets share work without an explicit init call, but only the first activity
        // seen is ever kept.
        if (mContext == null) {
            init(activity);
        }

        // Stored before the null check so shareImage and shareWebLink can read it without a
        // parameter.
        mShareObject = shareObject;
        mCallback = callback;

        if (shareObject == null) {
            if (callback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.INVALID_ARGUMENT, "Sharing to Wechat failed, Share object is null");
                callback.onComplete(error, null);
            }
            return;
        }

        if (isAvailable(activity)) {
            // Only contentType 0 is sent as an image; links, videos and any other type all go to
            // shareWebLink.
            if (shareObject.contentType == 0) {
                shareImage(callback);
            } else {
                shareWebLink(callback);
            }
        } else {
            if (callback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Sharing to Wechat failed, Wechat app not installed");
                callback.onComplete(error, null);
            }
        }
    }

    @Override
    public boolean isAvailable(Context context) {
        // The context argument is not used; availability depends only on whether init has set the
        // API.
        if (wechatApi != null) {
            return wechatApi.isWXAppInstalled();
        }
        return false;
    }

    private Bitmap getImageBitmap(ShareObject shareObject) {
        if (shareObject != null) {
            // A bitmap in imageData wins over mediaPath, which is decoded from the file only when
            // imageData is null.
            if (shareObject.imageData != null) {
                return shareObject.imageData;
            } else if (!TextUtils.isEmpty(shareObject.mediaPath)) {
                return BitmapFactory.decodeFile(shareObject.mediaPath);
            }
        }

        return null;
    }

    public void shareImage(FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("Sharing image content to Wechat");

        // For example, imageData null with mediaPath "" is rejected here before any request is
        // built.
        if (mShareObject.imageData == null && TextUtils.isEmpty(mShareObject.mediaPath)) {
            if (callback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.INVALID_ARGUMENT, "Sharing to Wechat failed, invalid share parameter");
                callback.onComplete(error, null);
            }
        } else {
            Bitmap image = getImageBitmap(mShareObject);
            // The full image goes to WeChat as it is; only the thumbnail is cropped and
            // compressed.
            WXImageObject imgObj = new WXImageObject(image);
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // bmpToByteArray recycles the bitmap it is given, so the caller's thumbImageData
            // cannot be drawn after this share.
            if (mShareObject.thumbImageData != null) {
                msg.thumbData = bmpToByteArray(mShareObject.thumbImageData);
            } else {
                // With no thumbnail supplied, a copy of the image produced by
                // BitmapUtils.zoomImage serves as the thumbnail.
                Bitmap thumb = BitmapUtils.zoomImage(30.0, image);

                msg.thumbData = bmpToByteArray(thumb);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share_wechat";
            req.message = msg;
            // sceneType is passed through unchanged as the WeChat scene value.
            req.scene = mShareObject.sceneType;

            wechatApi.sendReq(req);
        }
    }

    public void shareWebLink(FunctionalCallback2<FCCommonError, String> callback) {
        FCLog.d("Sharing link content to Wechat, shareUrl:" + mShareObject.shareUrl);

        // Only a null url is rejected; an empty string still builds and sends a request.
        if (mShareObject.shareUrl == null) {
            if (callback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.INVALID_ARGUMENT, "Sharing to Wechat failed, invalid share parameter");
                callback.onComplete(error, null);
            }
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = mShareObject.shareUrl;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = mShareObject.title;
            msg.description = mShareObject.text;
            // With no thumbnail bitmap the link message is sent without thumbData.
            if (mShareObject.thumbImageData != null) {
                msg.thumbData = bmpToByteArray(mShareObject.thumbImageData);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "share_wechat";
            req.message = msg;
            req.scene = mShareObject.sceneType;

            wechatApi.sendReq(req);
        }
    }

    // Crops the bitmap to a square and encodes it as JPEG; the source bitmap is recycled.
    private byte[] bmpToByteArray(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // The square side is the smaller dimension: a 300x200 bitmap gives 200x200 and a 100x400
        // bitmap gives 100x100.
        if (height > width){
            width = bmp.getWidth();
            height = bmp.getWidth();
        }else{
            width = bmp.getHeight();
            height = bmp.getHeight();
        }

        // RGB_565 stores no alpha channel, so transparent areas lose their transparency in the
        // thumbnail.
        Bitmap squareBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(squareBitmap);

        while (true) {

            // Both rectangles start at the origin, so the crop keeps the top-left square: for
            // 300x200 the right 100 columns are dropped.
            canvas.drawBitmap(bmp, new Rect(0, 0, width, height), new Rect(0, 0, width, height), null);
            // The source bitmap is recycled as soon as it is drawn, so callers must not use it
            // after this method.
            bmp.recycle();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Encoded as JPEG at quality 70 from the square copy, which is then recycled too; only
            // the byte array survives.
            squareBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outputStream);
            squareBitmap.recycle();
            byte[] bytes = outputStream.toByteArray();
            FCLog.i("Decompressed image size: " + bytes.length + " bytes");

            try {
                outputStream.close();
                return bytes;
            } catch (Exception e) {
                e.printStackTrace();
                width = bmp.getHeight();
                height = bmp.getHeight();
            }
        }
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

    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only logs; WeChat results reach this provider through onWechatReqResult, not through
        // activity results.
        FCLog.d("onActivityResult, requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onWechatReqResult(int errorCode, Intent data) {
        // Only WECHAT_CODE_SHARE_SUCCESS, WECHAT_CODE_SHARE_CANCEL and WECHAT_CODE_SHARE_FAILURE
        // reach the callback, as success, USER_CANCEL and SYSTEM_ERROR; other codes report
        // nothing. mCallback is not cleared, so it stays set until the next share replaces it.
        if (errorCode == WXEntryActivity.WECHAT_CODE_SHARE_SUCCESS) {
            if (mCallback != null) {
                mCallback.onComplete(null, "Share succeed");
            }
        } else if (errorCode == WXEntryActivity.WECHAT_CODE_SHARE_CANCEL) {
            if (mCallback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.USER_CANCEL, "Sharing to Wechat failed, user cancel");
                mCallback.onComplete(error, null);
            }
        } else if (errorCode == WXEntryActivity.WECHAT_CODE_SHARE_FAILURE) {
            if (mCallback != null) {
                FCCommonError error = new FCCommonError(FCCommonErrorCode.SYSTEM_ERROR, "Sharing to Wechat failed");
                mCallback.onComplete(error, null);
            }
        }
    }
}
