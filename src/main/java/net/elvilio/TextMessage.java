/*
 * Holds a string payload in a public field set at construction.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class TextMessage extends ApkChannelReader {

    public String text;

    TextMessage(String _text) {
        text = _text;
    }
}
