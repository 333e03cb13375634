/*
 * Creates one Tencent QQ SDK instance and caches it in a static field, using an app id read once
 * from the manifest meta-data "store_auth_tencent_app_id". Only the first activity passed in is
 * used for the lookup; later calls return the cached objects.
 */
package com.bellefen.qq.sdk;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.tencent.tauth.Tencent;

public class QQInitializer {


    private static String mAppId;

    private static Tencent mTencent;

    public static Tencent init(Activity activity){
        if (mTencent == null) {
            Tencent.setIsPermissionGranted(true);
            mTencent = Tencent.createInstance(getAppId(activity), activity.getApplicationContext(),activity.getApplicationContext().getPackageName() + ".fc.fileProvider");
            FCLog.d("Tencent QQ sdk initialize successfully");
        }
        return mTencent;
    }

    public static String getAppId(Activity activity){
        if(mAppId==null){
            mAppId = AppUtil.getMetaDataString(activity, "store_auth_tencent_app_id");
        }
        FCLog.d("The tencent qq appId: "+mAppId);
        return mAppId;
    }
}
