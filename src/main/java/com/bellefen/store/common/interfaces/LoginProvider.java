/*
 * Each operation reports through a callback argument rather than a return value. The one exception
 * is isInstalledApp, which answers directly.
 */
package com.bellefen.store.common.interfaces;

import android.app.Activity;
import android.content.Intent;

import com.bellefen.store.common.callback.BindCallBack;
import com.bellefen.store.common.callback.CheckTokenCallBack;
import com.bellefen.store.common.callback.LoginCallBack;
import com.bellefen.store.common.callback.LogoutCallBack;
import com.bellefen.store.common.callback.OnExtrasCallBack;
import com.bellefen.store.common.callback.OnGetFriends;
import com.bellefen.store.common.utils.FCStoreError;

/**
 * A third-party login: FCSDK creates it from the settings and hands it the game's lifecycle.
 */
public interface LoginProvider {
    void login(Activity activity, LoginCallBack callBack);

    void logout(LogoutCallBack logoutCallBack);

    void bind(Activity activity, BindCallBack bindCallBack);

    /**
     * onLoginSuccess and onLoginFailure are calls into the provider about a login's outcome, not
     * results it returns. Results go through LoginCallBack.
     */
    void onLoginSuccess();

    void onLoginFailure(FCStoreError error);

    void doExtras(String tag, OnExtrasCallBack callBack);

    void getFriendsList(boolean refresh, OnGetFriends callback);

    void checkToken(CheckTokenCallBack callback);

    boolean isInstalledApp();

    /**
     * The lifecycle methods mirror Activity callbacks. Only onCreate receives the Activity, and
     * onActivityResult takes the request code, result code and data Intent.
     */
    void onCreate(Activity activity);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
