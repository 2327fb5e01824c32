// Stand-in for the service SDK's thrift TField (com.evernote.thrift.protocol): the header of a struct
// field, its name (not sent), type byte and id.
package com.evernote.thrift.protocol;

public final class TField {
    public final String name;
    public final byte type;
    public final short id;

    public TField(String name, byte type, short id) {
        this.name = name;
        this.type = type;
        this.id = id;
    }
}
