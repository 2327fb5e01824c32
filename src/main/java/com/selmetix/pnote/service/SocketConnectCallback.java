/*
 * Completes a websocket connection for WebSocketClient: on success it stores the socket and
 * registers the client for string and data callbacks, and on failure it clears the socket and
 * prints the error.
 */
package com.selmetix.pnote.service;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.WebSocketImpl;

class SocketConnectCallback implements AsyncHttpClient.WebSocketConnectCallback {
    final WebSocketClient client;

    SocketConnectCallback(WebSocketClient client) {
        this.client = client;
    }

    @Override
    public void onCompleted(Exception ex, WebSocket webSocket) {
        // On failure the socket is set to null, so a later close call does nothing.
        if (ex != null) {
            client.socket = null;
            ex.printStackTrace();
            return;
        }
        // The casts below need the library's WebSocketImpl; any other WebSocket type would throw
        // ClassCastException.
        client.socket = webSocket;
        ((WebSocketImpl) webSocket).setStringCallback(client);
        ((WebSocketImpl) webSocket).setDataCallback(client);
    }
}
