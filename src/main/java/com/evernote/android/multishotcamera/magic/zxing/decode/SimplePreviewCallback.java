/*
 * A one-shot link between the camera and the decoder. setHandler arms it, the next frame is posted
 * to that handler as a message, and then it disarms itself. So at most one frame is in flight
 * until the next request. Both methods are synchronized because the camera callback and the setter
 * run on different threads.
 */
package com.evernote.android.multishotcamera.magic.zxing.decode;

import android.os.Handler;
import android.os.Message;

import com.evernote.android.camera.CameraHolder;

import logging2.Logger2;

/**
 * 相机预览视频流帧数据的回调
 *
 */

public class SimplePreviewCallback implements CameraHolder.FrameCallback {

    protected Handler previewHandler;

    protected int previewMessage;


    @Override
    public synchronized void onFrame(byte[] data, int width, int height, int preformat) {
        // Reads the field into a local so the check and the send use the same handler.
        Handler pHandler = previewHandler;
        if (pHandler != null) {
            Logger2.logDebug("QRCODE_LOG: onFrame send frame data with=" + width + ", height=" + height + ", preformat=" + preformat);
            /**
             *   这里 data 是 YUV 格式的帧数据，数据较大，
             *   交给解码线程中的 SimpleDecodeHandler 处理
             */
            Message message = pHandler.obtainMessage(previewMessage, width, height, data);
            message.sendToTarget();
            // Later frames are dropped until setHandler arms the callback again.
            previewHandler = null;
        }
    }

    public synchronized void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

}
