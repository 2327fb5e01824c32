// Stand-in for the service SDK's thrift TTransportException (com.evernote.thrift.transport): a
// TTransport could not read, write or send.
package com.evernote.thrift.transport;

public class TTransportException extends TransportException {

    public TTransportException(String message) {
        super(message);
    }

    public TTransportException(Throwable cause) {
        super(cause);
    }

    public TTransportException(String message, Throwable cause) {
        super(message, cause);
    }
}
