/*
 * Carries a close code and a reason in public mutable fields, both set by the constructor, as an
 * ApkChannelReader subtype.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class ServerCloseEvent extends ApkChannelReader {

    public int code;
    public String reason;

    @SuppressWarnings("SameParameterValue")
    public ServerCloseEvent(int _code, String _reason) {
        code = _code;
        reason = _reason;
    }

}
