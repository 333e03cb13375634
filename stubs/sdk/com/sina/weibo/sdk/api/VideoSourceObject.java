/* Stand-in for the Weibo SDK's VideoSourceObject (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.api;

import android.net.Uri;

/** A video for a Weibo post, given by its URI. */
public class VideoSourceObject {

    public Uri videoPath;
}
