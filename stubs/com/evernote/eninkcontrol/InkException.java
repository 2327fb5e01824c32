// Part of the stand-in for the ink control (com.evernote.eninkcontrol): a failure of the ink control,
// reported to its listener.
package com.evernote.eninkcontrol;

public class InkException extends Exception {

    public InkException(String message, Throwable cause) {
        super(message, cause);
    }
}
