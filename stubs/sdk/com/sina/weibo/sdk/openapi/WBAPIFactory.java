/* Stand-in for the Weibo SDK's WBAPIFactory (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

/** Creates the Weibo API object. */
public class WBAPIFactory {

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new WBAPIImpl(context);
    }
}
