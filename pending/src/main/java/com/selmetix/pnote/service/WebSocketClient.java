package com.selmetix.pnote.service;

import com.koushikdutta.async.http.j0_2;
import com.koushikdutta.async.http.n0_2;

public class WebSocketClient implements j0_2.a_2, oh.c_2 {

    /**
     * Shared slot; nothing in this class assigns it, so it stays null unless set elsewhere.
     */
    static WebSocketClient instance = null;

    j0_2 socket;

    @Override
    public void c(com.koushikdutta.async.q_2 emitter, com.koushikdutta.async.p_2 byteBufferList) {
        // Received bytes are never read here; q() is the only call made on the buffer list.
        byteBufferList.q();
    }

    @Override
    public void a(String str) {
    }

    /**
     * Can be called repeatedly: the socket is nulled after closing, so later calls do nothing.
     */
    public void close2() {
        if (socket != null) {
            ((n0_2) socket).close();
            socket = null;
        }
    }

}
