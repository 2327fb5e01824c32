package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A sign-in identifier as the service knows it: what kind it is and what was found.
 */
public class Identity implements TBase<Identity> {

    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 1);
    private static final TField STATUS_FIELD = new TField("status", TType.I32, (short) 2);

    private IdentityType type;
    private IdentityStatus status;

    public IdentityType getType() {
        return type;
    }

    public IdentityStatus getStatus() {
        return status;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == TType.I32) {
                        type = IdentityType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        status = IdentityStatus.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (type != null) {
            out.writeFieldBegin(TYPE_FIELD);
            out.writeI32(type.getValue());
        }
        if (status != null) {
            out.writeFieldBegin(STATUS_FIELD);
            out.writeI32(status.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
