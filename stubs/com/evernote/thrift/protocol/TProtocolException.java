// Stand-in for the service SDK's thrift TProtocolException (com.evernote.thrift.protocol): data that
// breaks the protocol, such as a negative size, a bad version or a missing required field.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

public class TProtocolException extends TException {

    public TProtocolException(String message) {
        super(message);
    }
}
