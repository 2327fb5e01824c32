/*
 * Holds an optional byte payload; the no-argument constructor leaves data null.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class PingEvent extends ApkChannelReader {

    public byte[] data;

    PingEvent() {
        data = null;
    }

    PingEvent(byte[] _data) {
        data = _data;
    }

}
