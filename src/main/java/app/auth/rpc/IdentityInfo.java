package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What the service knows of the identifier a sign-in was typed with.
 */
public class IdentityInfo implements TBase<IdentityInfo> {

    private static final TField IDENTITY_FIELD = new TField("identity", TType.STRUCT, (short) 1);

    private Identity identity;

    public Identity getIdentity() {
        return identity;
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
                    if (field.type == TType.STRUCT) {
                        Identity s0 = new Identity();
                        s0.read(in);
                        identity = s0;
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
        if (identity != null) {
            out.writeFieldBegin(IDENTITY_FIELD);
            identity.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
