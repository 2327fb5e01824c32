package com.selmetix.pnote.service;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.WebSocketImpl;

public class WebSocketClient implements WebSocket.StringCallback, DataCallback {

    /**
     * Shared slot; nothing in this class assigns it, so it stays null unless set elsewhere.
     */
    static WebSocketClient instance = null;

    WebSocket socket;

    @Override
    public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList) {
        // Received bytes are never read here; recycle() is the only call made on the buffer list.
        byteBufferList.recycle();
    }

    @Override
    public void onStringAvailable(String str) {
    }

    /**
     * Can be called repeatedly: the socket is nulled after closing, so later calls do nothing.
     */
    public void close() {
        if (socket != null) {
            ((WebSocketImpl) socket).close();
            socket = null;
        }
    }

}
