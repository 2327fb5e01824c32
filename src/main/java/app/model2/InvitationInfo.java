package app.model2;

import app.image.RecipientIdentity;
import app.image.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * An invitation to a shared note: who is invited, at which privilege.
 */
public class InvitationInfo implements TBase<InvitationInfo> {

    private static final TField RECIPIENT_USER_IDENTITY_FIELD = new TField("recipientUserIdentity", TType.STRUCT, (short) 1);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 2);

    private RecipientIdentity recipientUserIdentity;
    private SharePrivilege privilege;

    public RecipientIdentity getRecipientUserIdentity() {
        return recipientUserIdentity;
    }

    public void setRecipientUserIdentity(RecipientIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public SharePrivilege getPrivilege() {
        return privilege;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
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
                        RecipientIdentity s0 = new RecipientIdentity();
                        s0.read(in);
                        recipientUserIdentity = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        privilege = SharePrivilege.findByValue(in.readI32());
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
        if (recipientUserIdentity != null) {
            out.writeFieldBegin(RECIPIENT_USER_IDENTITY_FIELD);
            recipientUserIdentity.write(out);
        }
        if (privilege != null) {
            out.writeFieldBegin(PRIVILEGE_FIELD);
            out.writeI32(privilege.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
