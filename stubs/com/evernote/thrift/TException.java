// Stand-in for the service SDK's thrift TException (com.evernote.thrift): an error while reading or
// writing a thrift message (protocol, transport or application error).
package com.evernote.thrift;

public class TException extends ThriftException {

    public TException() {
    }

    public TException(String message) {
        super(message);
    }

    public TException(Throwable cause) {
        super(cause);
    }

    public TException(String message, Throwable cause) {
        super(message, cause);
    }
}
