/*
 * Requests runtime permissions and reports which ones end up granted. registerPermissions answers
 * at once when everything is already granted; otherwise it stores one pending listener and list
 * and asks only for the missing permissions. The activity must forward its result to
 * onRequestPermissionsResult, which rechecks the whole stored list and clears the pending
 * listener. Only one request is tracked at a time, so a newer call replaces the pending listener
 * and list.
 */
package com.bellefen.fcsdk.sdk.common.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the system for the permissions not yet granted; once the answer comes back through the
 * activity, the listener hears the permissions that are granted.
 */
public final class PermissionUtils {
    public static final int REQUEST_CODE = 0x4643;

    private static OnRegisterPermissionListener pendingListener;
    private static String[] pendingPermissions;

    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... permissions);
    }

    private PermissionUtils() {
    }

    public static void registerPermissions(Activity activity, String[] permissions,
                                           OnRegisterPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Nothing is missing, so the listener hears the full list immediately and no system
            // dialog appears.
            listener.onRegisterPermissionsComplete(permissions);
            return;
        }
        pendingListener = listener;
        pendingPermissions = permissions;
        // Only missing permissions are asked for, but the stored list keeps them all for the later
        // recheck.
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        OnRegisterPermissionListener listener = pendingListener;
        // Results for other request codes, or with nothing pending, are ignored so that providers'
        // own requests pass through untouched.
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        // Cleared before the listener runs, so the listener may start a new request.
        pendingListener = null;
        List<String> granted = new ArrayList<>();
        // grantResults is not read; every stored permission is checked again. For example, with
        // [A, B] asked, A already granted and B denied, the listener gets [A].
        for (String permission : pendingPermissions) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                granted.add(permission);
            }
        }
        listener.onRegisterPermissionsComplete(granted.toArray(new String[0]));
    }
}
