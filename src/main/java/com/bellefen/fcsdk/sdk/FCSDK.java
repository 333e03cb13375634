/*
 * Routes the game's calls to providers that are loaded by class name from the settings. onCreate
 * builds the ad, share and login providers from the "ads", "shares" and "logins" sections, and
 * purchase builds one pay provider per payment from "payments". Each lifecycle method forwards the
 * activity's callback to the providers held in the shared maps and list. The settings must be
 * filled before onCreate, and onCreate must run before any other call can find a provider. Login
 * feeds a provider's credential into LoginStarter and then a cancellation check, and permission
 * answers reach PermissionUtils before the providers.
 */
package com.bellefen.fcsdk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.bellefen.fcsdk.sdk.common.CommonCapabilities;
import com.bellefen.fcsdk.sdk.common.FCCommonError;
import com.bellefen.fcsdk.sdk.common.FCCommonErrorCode;
import com.bellefen.fcsdk.sdk.common.FCLog;
import com.bellefen.fcsdk.sdk.common.domain.callback.FunctionalCallback2;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.AdInterface;
import com.bellefen.fcsdk.sdk.common.domain.interfaces.ShareInterface;
import com.bellefen.fcsdk.sdk.common.domain.model.ShareObject;
import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;
import com.bellefen.fcsdk.sdk.internal.AccountCancelManager;
import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnPurchase;
import com.bellefen.store.common.interfaces.LoginProvider;
import com.bellefen.store.common.interfaces.PayProvider;
import com.bellefen.store.common.utils.FCStoreError;
import com.bellefen.store.fcstore.auth.LoginStarter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's entry for the game: it creates the ad, share and login providers that the settings
 * name, the pay provider that a payment names, and hands every one of them the game activity's
 * lifecycle.
 */
public final class FCSDK {
    private static final FCSDK instance = new FCSDK();

    /**
     * Keyed by the settings' section keys; LinkedHashMap keeps creation order, so lifecycle calls
     * reach providers in the order they were built.
     */
    private final Map<String, AdInterface> ads = new LinkedHashMap<>();
    private final Map<String, ShareInterface> shares = new LinkedHashMap<>();
    private final Map<String, LoginProvider> logins = new LinkedHashMap<>();
    /**
     * Grows with each purchase and is cleared only by onCreate, so every pay provider made since
     * then keeps receiving lifecycle calls.
     */
    private final List<PayProvider> pays = new ArrayList<>();

    /**
     * The game-facing permission callback; requestPermissions wraps it before passing it to
     * PermissionUtils.
     */
    public interface OnRequestPermissionCallback {
        void onRegisterPermissionsComplete(String... permissions);
    }

    public static FCSDK getInstance() {
        return instance;
    }

    /** Creates the providers the settings name for this game activity. */
    public void onCreate(Activity activity) {
        // Clearing first means a repeated onCreate, as when the activity is recreated, rebuilds
        // the providers instead of adding to the old ones.
        ads.clear();
        shares.clear();
        logins.clear();
        pays.clear();
        JSONObject settings = CommonCapabilities.getInstance().getSettings();
        // A missing section gives null, which names() turns into an empty list, so no provider of
        // that kind is created.
        JSONObject adSettings = settings.optJSONObject("ads");
        for (String name : names(adSettings)) {
            // Each ad entry is an object whose "class" names the implementation, and the whole
            // object is handed to init as its config.
            JSONObject config = adSettings.optJSONObject(name);
            AdInterface ad = create(config.optString("class"));
            // A class that fails to load or construct gives null and is skipped, so one bad entry
            // does not stop the others.
            if (ad != null) {
                ads.put(name, ad);
                // init runs before onCreate, so the provider has its config before its first
                // lifecycle call.
                ad.init(activity, config);
                ad.onCreate(activity);
            }
        }
        JSONObject shareSettings = settings.optJSONObject("shares");
        for (String name : names(shareSettings)) {
            // Share and login entries map a name straight to a class name; that name is the key
            // share() and login() look up.
            ShareInterface share = create(shareSettings.optString(name));
            if (share != null) {
                shares.put(name, share);
                share.init(activity);
                share.onCreate(activity);
            }
        }
        JSONObject loginSettings = settings.optJSONObject("logins");
        for (String name : names(loginSettings)) {
            LoginProvider login = create(loginSettings.optString(name));
            if (login != null) {
                logins.put(name, login);
                // Login providers get no init call, only onCreate.
                login.onCreate(activity);
            }
        }
    }

    public void trackEvent(Activity activity, String event, JSONObject params) {
        // Only ad providers receive tracked events.
        for (AdInterface ad : ads.values()) {
            ad.trackEvent(activity, event, params);
        }
    }

    public void share(Activity activity, String platform, ShareObject shareObject,
                      FunctionalCallback2<FCCommonError, String> callback) {
        ShareInterface share = shares.get(platform);
        // An unknown platform reports INVALID_ARGUMENT with a null result and never reaches a
        // provider.
        if (share == null) {
            callback.onComplete(new FCCommonError(FCCommonErrorCode.INVALID_ARGUMENT,
                    "No share provider for " + platform), null);
            return;
        }
        share.share(activity, shareObject, callback);
    }

    /**
     * Logs in with a third-party login the settings name (qq, wechat), or with the game's own FC
     * account credential JSON (pwd, mobile, mobileAuth, inherit). The account-cancellation check
     * runs before the callback hears success.
     */
    public void login(final Activity activity, String method, String credential, final LoginCallBack callback) {
        // A null provider means the method names no login provider, and credential is then taken
        // as the FC account credential itself.
        final LoginProvider provider = logins.get(method);
        // Wraps the game's callback. Success first notifies the provider, then waits for the
        // cancellation query, so a cancelled account reaches the game as onCancel instead of
        // onSuccess.
        final LoginCallBack checked = new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String response) {
                if (provider != null) {
                    provider.onLoginSuccess();
                }
                AccountCancelManager.instance.queryCancellationStatus(activity, isCancelled -> {
                    if (isCancelled) {
                        callback.onCancel();
                    } else {
                        callback.onSuccess(loginMethod, response);
                    }
                });
            }

            @Override
            public void onError(FCStoreError error) {
                if (provider != null) {
                    provider.onLoginFailure(error);
                }
                callback.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        };
        // A fresh LoginStarter bound to this activity replaces the shared one on every login; the
        // provider's success callback below uses it through this static field.
        LoginStarter.instance = new LoginStarter(activity);
        if (provider == null) {
            LoginStarter.instance.login(credential, checked);
            return;
        }
        // This is a two-step path. The provider produces its own credential, which then logs into
        // the FC account through LoginStarter with the checked callback. A cancel from the
        // provider goes straight to the game and skips onLoginFailure.
        provider.login(activity, new LoginCallBack() {
            @Override
            public void onSuccess(String loginMethod, String providerCredential) {
                LoginStarter.instance.login(providerCredential, checked);
            }

            @Override
            public void onError(FCStoreError error) {
                checked.onError(error);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    public void bind(Activity activity, String method, BindCallBack callback) {
        // bind and logout look up the provider by the same settings key that login uses.
        logins.get(method).bind(activity, callback);
    }

    public void logout(String method, LogoutCallBack callback) {
        logins.get(method).logout(callback);
    }

    /** Pays with the provider that the payment's type (and subtype) names in the settings. */
    public void purchase(Activity activity, JSONObject paymentInfo, JSONObject params, OnPurchase onPurchase) {
        String type = paymentInfo.optString("type");
        String subtype = paymentInfo.optString("subtype");
        // For example, type "card" with subtype "app" gives the key "card/app", while an empty
        // subtype gives just "card".
        String key = TextUtils.isEmpty(subtype) ? type : type + "/" + subtype;
        String className = CommonCapabilities.getInstance().getSettings().optJSONObject("payments").optString(key);
        PayProvider provider = null;
        try {
            // The pay class needs a public constructor taking (Activity, JSONObject, boolean),
            // which receives the payment info and the sandbox setting. A missing key or class, a
            // wrong constructor and a throwing constructor all end in the catch below.
            provider = (PayProvider) Class.forName(className)
                    .getConstructor(Activity.class, JSONObject.class, boolean.class)
                    .newInstance(activity, paymentInfo, CommonCapabilities.getInstance().isStoreSandbox());
        } catch (Exception e) {
            FCLog.e("No pay provider for " + key + ": " + e);
        }
        if (provider == null) {
            // 1001 is the code the game receives when no pay provider could be built.
            onPurchase.onError(1001, "Payment not supported: " + key);
            return;
        }
        // Kept so that later lifecycle calls reach this provider, and it gets onCreate before
        // purchase, the same order the other providers follow.
        pays.add(provider);
        provider.onCreate(activity);
        provider.purchase(activity, params, onPurchase);
    }

    public void requestPermissions(Activity activity, String[] permissions, OnRequestPermissionCallback callback) {
        PermissionUtils.registerPermissions(activity, permissions, new PermissionCallbackAdapter(callback));
    }

    /**
     * Each lifecycle method reaches only some kinds of provider: logins get no stop, new-intent or
     * configuration calls, and pay providers get only resume, stop, destroy, activity results and
     * permission results.
     */
    public void onStart(Activity activity) {
        for (AdInterface ad : ads.values()) {
            ad.onStart(activity);
        }
        for (ShareInterface share : shares.values()) {
            share.onStart(activity);
        }
        for (LoginProvider login : logins.values()) {
            login.onStart();
        }
    }

    public void onRestart(Activity activity) {
        for (AdInterface ad : ads.values()) {
            ad.onRestart(activity);
        }
        for (ShareInterface share : shares.values()) {
            share.onRestart(activity);
        }
        for (LoginProvider login : logins.values()) {
            login.onRestart();
        }
    }

    public void onResume(Activity activity) {
        for (AdInterface ad : ads.values()) {
            ad.onResume(activity);
        }
        for (ShareInterface share : shares.values()) {
            share.onResume(activity);
        }
        for (LoginProvider login : logins.values()) {
            login.onResume();
        }
        for (PayProvider pay : pays) {
            pay.onResume(activity);
        }
    }

    public void onPause(Activity activity) {
        for (AdInterface ad : ads.values()) {
            ad.onPause(activity);
        }
        for (ShareInterface share : shares.values()) {
            share.onPause(activity);
        }
        for (LoginProvider login : logins.values()) {
            login.onPause();
        }
    }

    public void onStop(Activity activity) {
        for (AdInterface ad : ads.values()) {
            ad.onStop(activity);
        }
        for (ShareInterface share : shares.values()) {
            share.onStop(activity);
        }
        for (PayProvider pay : pays) {
            pay.onStop(activity);
        }
    }

    public void onDestroy(Activity activity) {
        for (AdInterface ad : ads.values()) {
            ad.onDestroy(activity);
        }
        for (ShareInterface share : shares.values()) {
            share.onDestroy(activity);
        }
        for (LoginProvider login : logins.values()) {
            login.onDestroy();
        }
        for (PayProvider pay : pays) {
            pay.onDestroy(activity);
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        for (AdInterface ad : ads.values()) {
            ad.onNewIntent(activity, intent);
        }
        for (ShareInterface share : shares.values()) {
            share.onNewIntent(activity, intent);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (AdInterface ad : ads.values()) {
            ad.onActivityResult(activity, requestCode, resultCode, data);
        }
        for (ShareInterface share : shares.values()) {
            share.onActivityResult(activity, requestCode, resultCode, data);
        }
        for (LoginProvider login : logins.values()) {
            login.onActivityResult(requestCode, resultCode, data);
        }
        for (PayProvider pay : pays) {
            pay.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        for (AdInterface ad : ads.values()) {
            ad.onConfigurationChanged(activity, newConfig);
        }
        for (ShareInterface share : shares.values()) {
            share.onConfigurationChanged(activity, newConfig);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils goes first, so a pending requestPermissions callback is answered before
        // the providers see the same result.
        PermissionUtils.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        for (AdInterface ad : ads.values()) {
            ad.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        for (ShareInterface share : shares.values()) {
            share.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
        for (PayProvider pay : pays) {
            pay.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }

    /**
     * Collects a section's keys; null gives an empty list, so callers can loop without a check.
     */
    private static List<String> names(JSONObject settings) {
        List<String> names = new ArrayList<>();
        if (settings != null) {
            for (Iterator<String> keys = settings.keys(); keys.hasNext(); ) {
                names.add(keys.next());
            }
        }
        return names;
    }

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception | LinkageError e) {
            FCLog.e("Cannot create " + className + ": " + e);
            return null;
        }
    }
}
