/*
 * Marker subtype of ApkChannelReader with no fields and an empty public constructor.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class ReconnectEvent extends ApkChannelReader {

    public ReconnectEvent() {
    }

}
