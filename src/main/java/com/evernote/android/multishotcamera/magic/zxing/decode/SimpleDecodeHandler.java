/*
 * Runs on the decode thread's looper and turns each camera frame into a ZXing decode attempt.
 * MSG_DECODE_REQUEST carries the YUV bytes in obj and the width and height in arg1 and arg2. A
 * success sends the Result to the result handler at once. Any failure sends MSG_DECODE_FAILED 100
 * ms later, which makes the result side ask for the next frame. MSG_DECODE_QUIT stops handling and
 * ends the looper.
 */
package com.evernote.android.multishotcamera.magic.zxing.decode;

import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.INTERVAL_REQUEST_DECODE;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_FAILED;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_QUIT;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_REQUEST;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_SUCCESS;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateHandler;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.NotFoundException;

import java.util.Map;

import com.google.zxing.common.HybridBinarizer;
import logging2.Logger2;

/**
 * 解码线程中处理解码请求的Handler
 *
 */

public final class SimpleDecodeHandler extends Handler {
    private final String TAG = "SimpleDecodeHandler";

    private final Handler mHandler;
    private final MultiFormatReader multiFormatReader;
    /**
     * Cleared on quit so any messages still queued are ignored.
     */
    private boolean running = true;

    public SimpleDecodeHandler(Handler handler, Map<DecodeHintType, Object> hints) {
        mHandler = handler;
        // One reader is built with the hints and reused for every frame.
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message == null || !running) {
            return;
        }
        switch (message.what) {
            case MSG_DECODE_REQUEST:
                try {
                    // The argument layout matches the obtainMessage call in
                    // SimplePreviewCallback.onFrame.
                    decode((byte[]) message.obj, message.arg1, message.arg2);
                } catch (Exception e) {
                    sendResultFailed();
                    Logger2.logError("QRCODE_LOG:" + TAG + ", handleMessage: exception " + ScanStateHandler.getExceptionInfo(e));
                }
                break;
            case MSG_DECODE_QUIT:
                running = false;
                // Any message already due still runs; Looper.loop then returns in
                // SimpleDecodeThread.run, ending the thread.
                Looper.myLooper().quitSafely();
                break;
        }
    }


    private void decode(byte[] data, int width, int height) {
        // Uses the whole frame as the crop area, unmirrored; only the luminance plane at the start
        // of data is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (NotFoundException e) {
            Logger2.logError("QRCODE_LOG:" + TAG + " decode: decode exception: " + ScanStateHandler.getExceptionInfo(e));
        } finally {
            // Reset in finally so reader state from one frame never carries into the next, whether
            // the decode succeeded or failed.
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            if (mHandler != null) {
                // The Result travels in obj; SimpleSwapHandler casts it back.
                Message message = Message.obtain(mHandler, MSG_DECODE_SUCCESS, rawResult);
                message.sendToTarget();
            }
            Logger2.logDebug("QRCODE_LOG:" + TAG + " decode: decode success textResult=" + rawResult.getText());
        } else {
            sendResultFailed();
        }
    }

    private void sendResultFailed() {
        if (mHandler != null) {
            Logger2.logDebug("QRCODE_LOG:" + TAG + " sendResultFailed decode failed request next frame");
            Message message = Message.obtain(mHandler, MSG_DECODE_FAILED);
            // The delay throttles retries to at most one request per 100 ms.
            mHandler.sendMessageDelayed(message, INTERVAL_REQUEST_DECODE);
        }
    }
}
