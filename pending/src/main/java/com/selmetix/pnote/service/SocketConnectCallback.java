package com.selmetix.pnote.service;

import com.koushikdutta.async.http.j0_2;
import com.koushikdutta.async.http.n0_2;

class SocketConnectCallback implements com.koushikdutta.async.http.i_2.b_2 {
    final WebSocketClient client;

    SocketConnectCallback(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void a(Exception ex, j0_2 webSocket) {
        // On failure the socket is set to null, so a later close2 call does nothing.
        if (ex != null) {
            client.socket = null;
            ex.printStackTrace();
            return;
        }
        client.socket = webSocket;
        ((n0_2) webSocket).n(client);
        ((n0_2) webSocket).b(client);
    }
}
