/*
 * Holds a close code and an optional reason with getters only. The no-argument constructor
 * defaults to code 1011, and the one-argument constructor leaves the reason null.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class CloseFrame extends ApkChannelReader {

    private int code;
    private String reason;

    CloseFrame() {
        code = 1011; // internal server error
        reason = null;
    }

    CloseFrame(int _code) {
        code = _code;
        reason = null;
    }

    CloseFrame(int _code, String _reason) {
        code = _code;
        reason = _reason;
    }

    public int getCode() {
        return code;
    }

    public String getReason() {
        return reason;
    }

}
