/*
 * Holds a byte array payload; the constructor keeps the passed reference itself.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class BinaryMessage extends ApkChannelReader {

    public byte[] data;

    BinaryMessage(byte[] _data) {
        data = _data;
    }

}
