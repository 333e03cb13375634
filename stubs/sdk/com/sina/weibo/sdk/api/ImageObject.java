/* Stand-in for the Weibo SDK's ImageObject (not served on Maven Central); only the members this app calls. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** An image for a Weibo post, held as encoded bytes. */
public class ImageObject {

    /** The image as JPEG bytes, or null when none was set. */
    public byte[] imageData;

    /** Encodes the bitmap as JPEG; a null bitmap clears the image. */
    public void setImageData(Bitmap bitmap) {
        if (bitmap == null) {
            imageData = null;
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        imageData = out.toByteArray();
    }
}
