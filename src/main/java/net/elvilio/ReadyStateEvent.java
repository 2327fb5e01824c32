/*
 * Carries a single boolean in a public field that the constructor sets, as an ApkChannelReader
 * subtype.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class ReadyStateEvent extends ApkChannelReader {

    public boolean flag;

    @SuppressWarnings("SameParameterValue")
    public ReadyStateEvent(boolean _flag) {
        flag = _flag;
    }
}
