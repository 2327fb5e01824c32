// Stand-in for the service SDK's ThriftException (com.evernote.thrift): the base of every error of the
// service's thrift protocol and transport. TException extends it, so callers that catch either name
// catch the same errors.
package com.evernote.thrift;

public class ThriftException extends Exception {

    public ThriftException() {
    }

    public ThriftException(String message) {
        super(message);
    }

    public ThriftException(Throwable cause) {
        super(cause);
    }

    public ThriftException(String message, Throwable cause) {
        super(message, cause);
    }
}
