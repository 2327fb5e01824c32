/*
 * Marker subtype whose constructor takes a WebSocketException but does not keep it.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class ProtocolErrorEvent extends ApkChannelReader {

    public ProtocolErrorEvent(@SuppressWarnings("unused") WebSocketException e) {
    }
}
