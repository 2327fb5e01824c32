// Stand-in for the service SDK's thrift TApplicationException (com.evernote.thrift): an error that the
// server answers instead of a result (message type EXCEPTION), or that the client finds in a reply.
// On the wire it is a struct of field 1 message (string) and field 2 type (i32).
package com.evernote.thrift;

import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class TApplicationException extends TException {

    public static final int UNKNOWN = 0;
    public static final int UNKNOWN_METHOD = 1;
    public static final int INVALID_MESSAGE_TYPE = 2;
    public static final int WRONG_METHOD_NAME = 3;
    public static final int BAD_SEQUENCE_ID = 4;
    public static final int MISSING_RESULT = 5;

    private final int type;

    public TApplicationException(int type, String message) {
        super(message);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static TApplicationException read(TProtocol in) throws TException {
        String message = null;
        int type = UNKNOWN;
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                message = in.readString();
            } else if (field.id == 2 && field.type == TType.I32) {
                type = in.readI32();
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
        return new TApplicationException(type, message);
    }
}
