/* Stand-in for the Weibo SDK's WeiboMultiMessage (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.api;

/** One Weibo post; any part may be null. */
public class WeiboMultiMessage {

    public TextObject textObject;
    public ImageObject imageObject;
    public VideoSourceObject videoSourceObject;
}
