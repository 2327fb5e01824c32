package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * What the service knows of the identifier a sign-in was typed with.
 */
public class IdentityInfo implements TBase<IdentityInfo> {

    private static final TField IDENTITY_FIELD = new TField("identity", TType.STRUCT, (short) 1);
    private static final TField IDENTITIES_FIELD = new TField("identities", TType.LIST, (short) 2);

    private Identity identity;
    private List<Identity> identities;

    public Identity getIdentity() {
        return identity;
    }

    public List<Identity> getIdentities() {
        return identities;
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
                case 2: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Identity> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Identity s1 = new Identity();
                            s1.read(in);
                            c0.add(s1);
                        }
                        identities = c0;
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
        if (identities != null) {
            out.writeFieldBegin(IDENTITIES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(identities.size());
            for (Identity e0 : identities) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
