/* Stand-in for the MSA SDK's IPermissionCallbackListener (not served on Maven Central); only the members this app calls. */
package com.bun.miitmdid.interfaces;

import java.util.List;

/** Receives the outcome of MdidSdkHelper.requestOAIDPermission; the stand-in never calls onAskAgain. */
public interface IPermissionCallbackListener {

    void onGranted(String[] permissions);

    void onDenied(List<String> deniedPermissions);

    void onAskAgain(List<String> askAgainPermissions);
}
