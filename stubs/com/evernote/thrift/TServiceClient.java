// Stand-in for the service SDK's thrift TServiceClient (com.evernote.thrift): a service client that
// writes its calls to a protocol.
package com.evernote.thrift;

import com.evernote.thrift.protocol.TProtocol;

public interface TServiceClient {
    TProtocol getOutputProtocol();
}
