/*
 * A static, mutable slot: the callback stays referenced until something replaces it.
 */
package com.bellefen.scancode.decode;

import com.bellefen.scancode.camera.CaptureCallback;

/**
 * What the scan screen hands its result to.
 */
public final class CaptureConstant {
    public static CaptureCallback callback;

    private CaptureConstant() {
    }
}
