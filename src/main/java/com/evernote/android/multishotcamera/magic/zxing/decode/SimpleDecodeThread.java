/*
 * A thread that owns the looper on which frames are decoded. The constructor builds the ZXing
 * hints. run() prepares a looper, creates a SimpleDecodeHandler bound to it and releases the
 * latch. getHandler blocks callers until that handler exists. Results go back through the handler
 * passed in, and the loop runs until SimpleDecodeHandler quits it.
 */
package com.evernote.android.multishotcamera.magic.zxing.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import logging2.Logger2;

/**
 * decode线程
 */

final class SimpleDecodeThread extends Thread {
    private final String TAG = "SimpleDecodeThread";

    private final Handler mResultHandler;
    /**
     * Count of one: released once in run(), after the handler field is set.
     */
    private final CountDownLatch handlerInitLatch;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;

    SimpleDecodeThread(Handler handler, Collection<BarcodeFormat> decodeFormats,
                       Map<DecodeHintType, ?> baseHints, String characterSet) {
        mResultHandler = handler;
        handlerInitLatch = new CountDownLatch(1);

        // Copied into a new EnumMap so the caller's map is not changed by the puts below.
        hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }

        // A null or empty collection means every format group from SimpleDecodeFormatManager.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(SimpleDecodeFormatManager.PRODUCT_FORMATS);
            decodeFormats.addAll(SimpleDecodeFormatManager.INDUSTRIAL_FORMATS);
            decodeFormats.addAll(SimpleDecodeFormatManager.QR_CODE_FORMATS);
            decodeFormats.addAll(SimpleDecodeFormatManager.DATA_MATRIX_FORMATS);
            decodeFormats.addAll(SimpleDecodeFormatManager.AZTEC_FORMATS);
            decodeFormats.addAll(SimpleDecodeFormatManager.PDF417_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    Handler getHandler() {
        try {
            // If the wait is interrupted, the returned handler may still be null.
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            Logger2.logError("QRCODE_LOG:" + TAG + ", SimpleDecodeThread getHandler InterruptedException");
        }
        return handler;
    }

    @Override
    public void run() {
        Logger2.logDebug("QRCODE_LOG:" + TAG + " SimpleDecodeThread run start");
        // The looper must exist before the handler is created, because the handler binds to the
        // looper of the thread that creates it.
        Looper.prepare();
        handler = new SimpleDecodeHandler(mResultHandler, hints);
        // Counting down after the assignment makes the field visible to threads that return from
        // await().
        handlerInitLatch.countDown();
        // Blocks until the decode handler quits the looper.
        Looper.loop();
        Logger2.logDebug("QRCODE_LOG:" + TAG + " SimpleDecodeThread run end");
    }
}
