/*
 * Creates one process-wide IWXAPI on first use, registers it with the app id read by
 * AppUtil.getMetaDataString under the key wechatAppId, and caches both statically so
 * WXEntryActivity and callers share one instance.
 */
package com.bellefen.wechat.sdk;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatInitializer {
    private static final String WECHAT_APP_ID = "wechatAppId";

    private static IWXAPI wechatApi;
    private static String wechatAppId;

    public static IWXAPI init(Activity activity) {
        if (wechatApi == null) {
            wechatApi = WXAPIFactory.createWXAPI(activity, getWechatAppId(activity), true);
            wechatApi.setLogImpl(new WechatLogImpl());
            // Relies on getWechatAppId having filled wechatAppId while the createWXAPI arguments
            // were evaluated.
            wechatApi.registerApp(wechatAppId);
            FCLog.d("Wechat sdk initialize successfully");
        }
        return wechatApi;
    }

    /**
     * Sets the callback before initializing, so it takes effect even when the API already exists.
     */
    public static IWXAPI init(Activity activity, WechatReqCallback callback) {
        WXEntryActivity.setReqCallback(callback);
        return init(activity);
    }

    public static String getWechatAppId(Activity activity) {
        if (wechatAppId == null) {
            // Looked up only while unset; a null result is not cached, so the lookup repeats on
            // the next call.
            wechatAppId = AppUtil.getMetaDataString(activity, WECHAT_APP_ID);
        }
        FCLog.d("The wechat appId: " + wechatAppId);
        return wechatAppId;
    }
}
