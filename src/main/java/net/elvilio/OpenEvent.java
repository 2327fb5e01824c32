/*
 * Marker subtype of ApkChannelReader with no fields and an empty constructor.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class OpenEvent extends ApkChannelReader {

    public OpenEvent() {
    }

}
