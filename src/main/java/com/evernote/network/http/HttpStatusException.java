package com.evernote.network.http;

import java.io.IOException;

/**
 * An HTTP exchange that did not give a usable answer: a status other than success, a missing body,
 * or a failure while sending or reading it (the cause).
 */
public class HttpStatusException extends IOException {

    public HttpStatusException(String message) {
        super(message);
    }

    public HttpStatusException(Throwable cause) {
        super(cause);
    }
}
