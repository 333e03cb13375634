/*
 * Starts a login by gathering app and device details into a capability map, turning it into a
 * JSONObject and running it through AsyncJob. The job's result goes to a LoginResultHandler built
 * with the same credential and callback, which sends the actual login request.
 */
package com.bellefen.store.fcstore.auth;

import android.app.Activity;

import com.bellefen.fcsdk.sdk.common.utils.AppUtil;
import com.bellefen.store.common.async.AsyncJob;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.utils.FCStoreUtils;
import com.bellefen.store.common.utils.StoreLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class LoginStarter {

    public static LoginStarter instance;
    public final Activity activity;

    public LoginStarter(Activity activity) {
        this.activity = activity;
    }

    public final void login(String credential, final LoginCallBack callback) {
        // These keys become the capability object posted with the login. deviceId is the fixed
        // number 16, and versionCode carries the version name.
        Map<String, Object> capabilities = new HashMap<>();
        capabilities.put("sdkVersion", "RC10.0.2");
        capabilities.put("uuid", null);
        capabilities.put("androidId", AppUtil.getAndroidId(this.activity));
        capabilities.put("advertisingId", null);
        capabilities.put("bundleId", FCStoreUtils.getPackageName(this.activity));
        capabilities.put("deviceId", 16);
        capabilities.put("versionCode", FCStoreUtils.getVersionName(this.activity));
        capabilities.put("deviceLanguage", AppUtil.getLanguage());
        capabilities.put("ip", AppUtil.getIP(this.activity));
        StoreLog.d("login  Capabilities = " + capabilities);
        AsyncJob.wrapper(new JSONObject(capabilities)).start(new LoginResultHandler(callback, this, credential));
    }
}
