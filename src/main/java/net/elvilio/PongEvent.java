/*
 * Holds an optional byte payload; the no-argument constructor leaves data null.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class PongEvent extends ApkChannelReader {

    public byte[] data;


    PongEvent() {
        data = null;
    }

    PongEvent(byte[] _data) {
        data = _data;
    }
}
