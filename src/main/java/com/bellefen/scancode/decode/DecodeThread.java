/*
 * Owns the background looper thread that DecodeHandler runs on, and limits decoding to Data Matrix
 * and QR codes with UTF-8 text. run creates the handler and then counts down a latch.
 * getDecodeHandler blocks on that latch, so callers on other threads never get the handler before
 * it exists.
 */
package com.bellefen.scancode.decode;

import android.os.Handler;
import android.os.Looper;

import com.bellefen.scancode.ui.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The {@link Thread} decode message from the camera
 */
public final class DecodeThread extends Thread {

    private final CountDownLatch handlerInitLatch;
    private final CaptureActivity activity;
    private final Hashtable<DecodeHintType, Object> hints;
    private Handler mDecodeHandler;

    public DecodeThread(CaptureActivity activity) {
        this.activity = activity;
        this.handlerInitLatch  = new CountDownLatch(1);
        this.hints = new Hashtable<>();
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, getBarcodeFormat());
        this.hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
    }

    @Override
    public void run() {
        Looper.prepare();
        mDecodeHandler = new DecodeHandler(activity, hints);
        handlerInitLatch.countDown();
        // Blocks here handling frame messages until DecodeHandler quits this looper on message 4;
        // only then does the thread end and a join return.
        Looper.loop();
    }

    private Vector<BarcodeFormat> getBarcodeFormat() {
        Vector<BarcodeFormat> decodeFormats = new Vector<>();
        decodeFormats.add(BarcodeFormat.DATA_MATRIX);
        decodeFormats.add(BarcodeFormat.QR_CODE);
        return decodeFormats;
    }

    public Handler getDecodeHandler() {
        try {
            // Wait until run() has created the decode handler
            handlerInitLatch.await();
        } catch (InterruptedException ignored) { }
        // If the waiting thread is interrupted before the latch opens, this can still be null.
        return mDecodeHandler;
    }
}
