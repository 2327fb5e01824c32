// Stand-in for the service SDK's thrift TSet (com.evernote.thrift.protocol): the header of a set, its
// element type and size.
package com.evernote.thrift.protocol;

public final class TSet {
    public final byte elemType;
    public final int size;

    public TSet(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
