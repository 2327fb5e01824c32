// Stand-in for the service SDK's thrift TMessage (com.evernote.thrift.protocol): the header of a call
// or reply: method name, message type (1 call, 2 reply, 3 exception, 4 oneway) and sequence id.
package com.evernote.thrift.protocol;

public final class TMessage {
    public final String name;
    public final byte type;
    public final int seqid;

    public TMessage(String name, byte type, int seqid) {
        this.name = name;
        this.type = type;
        this.seqid = seqid;
    }
}
