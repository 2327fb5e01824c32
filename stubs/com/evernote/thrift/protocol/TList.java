// Stand-in for the service SDK's thrift TList (com.evernote.thrift.protocol): the header of a list,
// its element type and size.
package com.evernote.thrift.protocol;

public final class TList {
    public final byte elemType;
    public final int size;

    public TList(byte elemType, int size) {
        this.elemType = elemType;
        this.size = size;
    }
}
