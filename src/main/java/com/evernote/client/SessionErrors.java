package com.evernote.client;

/**
 * Errors of the service sessions (BaseSession and its linked-notebook and business kinds).
 */
public final class SessionErrors {

    private SessionErrors() {
    }

    /**
     * A session could not be set up. Unchecked: the session getters that build linked-notebook and
     * business sessions let it pass to their callers undeclared.
     */
    public static class SessionException extends RuntimeException {
    }
}
