/*
 * Carries an Exception in a public field, as an ApkChannelReader subtype.
 */
package net.elvilio;

import channel.ApkChannelReader;

public class ExceptionEvent2 extends ApkChannelReader {

    public Exception exception;

    public ExceptionEvent2(Exception ex) {
        exception = ex;
    }

}
