package com.evernote.engine.gnome;

/**
 * A choice screen that could not be fetched or shown; reported to the crash reporter as non-fatal.
 */
public class GnomeException extends RuntimeException {

    public GnomeException(String message) {
        super(message);
    }
}
