// Part of the stand-in for the service SDK's thrift runtime (com.evernote.thrift.protocol): the type
// bytes of the thrift wire format.
package com.evernote.thrift.protocol;

public final class TType {
    public static final byte STOP = 0;
    public static final byte BOOL = 2;
    public static final byte BYTE = 3;
    public static final byte DOUBLE = 4;
    public static final byte I16 = 6;
    public static final byte I32 = 8;
    public static final byte I64 = 10;
    public static final byte STRING = 11;
    public static final byte STRUCT = 12;
    public static final byte MAP = 13;
    public static final byte SET = 14;
    public static final byte LIST = 15;

    private TType() {
    }
}
