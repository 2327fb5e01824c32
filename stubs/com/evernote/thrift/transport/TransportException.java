// Stand-in for the service SDK's TransportException (com.evernote.thrift.transport): a failure to
// send a request or receive its reply (HTTP error, empty or broken response). TTransportException
// extends it, so callers that catch or test either name see the same errors.
package com.evernote.thrift.transport;

import com.evernote.thrift.TException;

public class TransportException extends TException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Throwable cause) {
        super(cause);
    }

    public TransportException(String message, Throwable cause) {
        super(message, cause);
    }

    /** A failure known only by its thrift transport error code (no message or cause to give). */
    public TransportException(int type) {
        super("Transport error, type " + type);
    }
}
