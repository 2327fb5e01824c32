/*
 * Callback interface for socket lifecycle events: open, close, text and binary messages, and
 * pings. Errors are reported with a code from the nested enum plus a cause string.
 */
package net.elvilio;

public interface WebSocketListener {

    enum WebSocketErrorCode {
        NORMAL,
        CANNOT_CONNECT,
        CONNECTION_LOST,
        PROTOCOL_ERROR,
        INTERNAL_ERROR,
        SERVER_ERROR,
        RECONNECT
    }

    void onOpen();

    void onClose();

    void onMessage(String payload);

    @SuppressWarnings("unused")
    void onPing(byte[] pingData);

    @SuppressWarnings("unused")
    void onError(WebSocketErrorCode error, String cause);

    void onBinaryMessage(byte[] data);
}
