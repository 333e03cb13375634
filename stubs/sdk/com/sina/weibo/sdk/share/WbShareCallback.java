/* Stand-in for the Weibo SDK's share callback (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

/** Receives the outcome of a share; IWBAPI.doResultIntent calls exactly one method per result. */
public interface WbShareCallback {

    void onComplete();

    void onError(UiError error);

    void onCancel();
}
