/* Stand-in for the Weibo SDK's registration listener (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.openapi;

/** Receives the outcome of IWBAPI.registerApp on the main thread. */
public interface SdkListener {

    void onInitSuccess();

    void onInitFailure(Exception e);
}
