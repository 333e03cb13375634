/* Stand-in for the Weibo SDK's AuthInfo (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

/** The app's Weibo registration data. The stand-in uses only the app key. */
public class AuthInfo {

    private final String mAppKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        mAppKey = appKey;
    }

    public String getAppKey() {
        return mAppKey;
    }
}
