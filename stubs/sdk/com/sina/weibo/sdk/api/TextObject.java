/* Stand-in for the Weibo SDK's TextObject (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.api;

/** The text of a Weibo post. */
public class TextObject {

    public String text;
}
