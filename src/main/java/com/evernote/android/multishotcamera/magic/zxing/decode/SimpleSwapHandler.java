/*
 * Runs on the looper of the thread that creates it and receives decode outcomes. The constructor
 * starts the decode thread. requestDecode arms the preview callback with that thread's handler, so
 * one frame is decoded and the result comes back here. A failure arms the callback again at once.
 * A success goes to the listener, and if the listener throws, the callback is armed again.
 * quitSynchronously stops the thread and drops results still queued.
 */
package com.evernote.android.multishotcamera.magic.zxing.decode;

import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_FAILED;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_QUIT;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_REQUEST;
import static com.evernote.android.multishotcamera.magic.zxing.ScanQrcodeConfig.MSG_DECODE_SUCCESS;

import android.os.Handler;
import android.os.Message;

import com.evernote.android.multishotcamera.magic.zxing.handler.ScanStateHandler;
import com.evernote.android.multishotcamera.magic.zxing.interfaces.ISwapResultListener;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;

import java.util.Collection;
import java.util.Map;

import logging2.Logger2;

/**
 * 用于接收解码结果的Handler
 *
 */

public final class SimpleSwapHandler extends Handler {
    /**
     *  这里就是一个Handler  用于 发送具体 解码的数据交给 SimpleDecodeThread 线程，然后 SimpleDecodeThread 线程
     *  会调用 SimpleDecodeHandler  handleMessage  处理解码函数
     */

    private final String TAG = "SimpleSwapHandler";
    /**
     * Set in the constructor and cleared by quitSynchronously; handleMessage checks it.
     */
    private SimpleDecodeThread decodeThread;
    private final Collection<BarcodeFormat> mDecodeFormats;
    private final Map<DecodeHintType, ?> mDecodeHints;
    private final String mCharacterSet;
    private final ISwapResultListener mResultListener;
    private final SimplePreviewCallback mPreviewCallback;

    public SimpleSwapHandler(SimplePreviewCallback previewCallback, ISwapResultListener resultListener,
                             Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                             String characterSet) {
        mPreviewCallback = previewCallback;
        mResultListener = resultListener;
        mDecodeFormats = decodeFormats;
        mDecodeHints = baseHints;
        mCharacterSet = characterSet;
        initDecodeThread();
    }

    /**
     * The null check means a second call never starts a second thread.
     */
    private synchronized void initDecodeThread() {
        if (decodeThread != null) {
            return;
        }
        // Passing this makes the decode handler send its results back to this handler.
        decodeThread = new SimpleDecodeThread(this, mDecodeFormats, mDecodeHints, mCharacterSet);
        decodeThread.start();
    }

    /**
     * getHandler may block until the decode thread has created its handler.
     */
    private void requestDecode() {
        //     解码是在 SimpleDecodeThread 线程中  SimpleDecodeHandler  handleMessage  处理的
        mPreviewCallback.setHandler(decodeThread.getHandler(), MSG_DECODE_REQUEST);
    }

    public Handler getDecodeHandler() {
        return decodeThread.getHandler();
    }


    @Override
    public void handleMessage(Message message) {
        // After quitSynchronously, results that arrive late are ignored.
        if (decodeThread == null) {
            return;
        }
        /**
         *  这里的 handleMessage  在 SimpleDecodeHandler  handleMessage 被触发
         */
        switch (message.what) {
            case MSG_DECODE_SUCCESS:
                try {
                    mResultListener.onDecoded((Result) message.obj);
                } catch (Exception e) {
                    requestDecode();
                    Logger2.logError("QRCODE_LOG:" + TAG + ", SimpleSwapHandler handleMessage exception:" + ScanStateHandler.getExceptionInfo(e));
                }
                break;
            case MSG_DECODE_FAILED:
                // 解码失败时请求下一帧
                requestDecode();
                break;
        }
    }

    public void quitSynchronously() {
        Logger2.logDebug("QRCODE_LOG:" + TAG + " quitSynchronously");
        if (decodeThread == null) {
            return;
        }
        // The quit message is queued behind any pending decode request, which finishes first.
        Message quit = Message.obtain(decodeThread.getHandler(), MSG_DECODE_QUIT);
        quit.sendToTarget();
        try {
            // Waits at most 500 ms; the thread may still be running afterwards.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Logger2.logError("QRCODE_LOG:" + TAG + ", SimpleSwapHandler quitSynchronously InterruptedException");
        }

        // Drops results already queued here, including failure messages still inside their 100 ms
        // delay.
        removeMessages(MSG_DECODE_SUCCESS);
        removeMessages(MSG_DECODE_FAILED);

        decodeThread = null;
    }
}
