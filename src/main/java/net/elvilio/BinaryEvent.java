/*
 * Wraps a byte array payload, kept as passed, in an ApkChannelReader subtype.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class BinaryEvent extends ApkChannelReader {

    public byte[] data;

    BinaryEvent(byte[] bytes) {
        data = bytes;
    }

}
