/* Stand-in for the Weibo SDK's IWBAPI (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

/** The Weibo API object; WBAPIFactory creates it. */
public interface IWBAPI {

    /** Registers the app key in the background, then tells the listener on the main thread. */
    void registerApp(Context context, AuthInfo authInfo, SdkListener listener);

    boolean isWBAppInstalled();

    /** Starts Weibo's share activity for a result; the answer comes back through doResultIntent. */
    void shareMessage(Activity activity, WeiboMultiMessage message, boolean clientOnly);

    /** Reads the result intent of a share and reports it to the callback. */
    void doResultIntent(Intent data, WbShareCallback callback);
}
