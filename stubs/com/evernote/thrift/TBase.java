// Stand-in for the service SDK's thrift TBase (com.evernote.thrift): a struct that reads itself from
// and writes itself to a TProtocol.
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

public interface TBase<T extends TBase<T>> extends java.io.Serializable {
    void read(TProtocol in) throws TException;

    void write(TProtocol out) throws TException;
}
