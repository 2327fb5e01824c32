package com.evernote.ui.landing;

/**
 * Receives a single String result.
 */
public interface StringResultCallback {
    void onResult(final String s);
}
