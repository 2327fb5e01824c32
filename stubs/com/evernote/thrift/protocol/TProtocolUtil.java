// Stand-in for the service SDK's thrift TProtocolUtil (com.evernote.thrift.protocol): skips a value of
// a given type that the reader does not know, down to a nesting depth.
package com.evernote.thrift.protocol;

import com.evernote.thrift.TException;

public final class TProtocolUtil {

    private TProtocolUtil() {
    }

    public static void skip(TProtocol in, byte type, int maxDepth) throws TException {
        if (maxDepth <= 0) {
            throw new TProtocolException("Maximum skip depth exceeded");
        }
        switch (type) {
            case TType.BOOL:
                in.readBool();
                break;
            case TType.BYTE:
                in.readByte();
                break;
            case TType.I16:
                in.readI16();
                break;
            case TType.I32:
                in.readI32();
                break;
            case TType.I64:
                in.readI64();
                break;
            case TType.DOUBLE:
                in.readDouble();
                break;
            case TType.STRING:
                in.readBinary();
                break;
            case TType.STRUCT:
                while (true) {
                    TField field = in.readFieldBegin();
                    if (field.type == TType.STOP) {
                        break;
                    }
                    skip(in, field.type, maxDepth - 1);
                }
                break;
            case TType.MAP: {
                byte keyType = in.readByte();
                byte valueType = in.readByte();
                int size = in.readI32();
                for (int i = 0; i < size; i++) {
                    skip(in, keyType, maxDepth - 1);
                    skip(in, valueType, maxDepth - 1);
                }
                break;
            }
            case TType.SET: {
                TSet set = in.readSetBegin();
                for (int i = 0; i < set.size; i++) {
                    skip(in, set.elemType, maxDepth - 1);
                }
                break;
            }
            case TType.LIST: {
                TList list = in.readListBegin();
                for (int i = 0; i < list.size; i++) {
                    skip(in, list.elemType, maxDepth - 1);
                }
                break;
            }
            default:
                throw new TProtocolException("Unknown type " + type);
        }
    }
}
