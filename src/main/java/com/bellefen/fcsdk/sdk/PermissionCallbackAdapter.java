/*
 * Adapts a PermissionUtils registration listener to an FCSDK.OnRequestPermissionCallback, passing
 * the completed permission names straight through; with a null callback it does nothing.
 */
package com.bellefen.fcsdk.sdk;

import com.bellefen.fcsdk.sdk.common.permission.PermissionUtils;

/**
 * 将权限注册结果转发给 FCSDK 的回调
 */
public final class PermissionCallbackAdapter implements PermissionUtils.OnRegisterPermissionListener {
    public final FCSDK.OnRequestPermissionCallback callback;

    public PermissionCallbackAdapter(FCSDK.OnRequestPermissionCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onRegisterPermissionsComplete(String... permissions) {
        if (callback != null) {
            callback.onRegisterPermissionsComplete(permissions);
        }
    }
}
