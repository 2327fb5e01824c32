/*
 * Runnable that logs a debug line and then asks the given client to reconnect.
 */
package net.elvilio;

import android.util.Log;

class ReconnectTask implements Runnable {

    final CeJsBridge client;

    ReconnectTask(CeJsBridge _client) {
        client = _client;
    }

    @Override
    public void run() {
        int flags = CeJsBridge.flags;
        Log.d("or.d", "WebSocket reconnecting...");

        client.reconnect();
    }
}
