/*
 * A mutable holder that the game fills and FCSDK.share hands to a share provider unchanged.
 */
package com.bellefen.fcsdk.sdk.common.domain.model;

import android.graphics.Bitmap;

/**
 * What the game shares.
 */
public class ShareObject {
    public int sceneType;
    public int contentType;
    public Bitmap imageData;
    public Bitmap thumbImageData;
    public String mediaPath;
    public String shareUrl;
    public String title;
    public String text;
}
