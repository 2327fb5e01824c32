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
 * An invitation to a shared note: who is invited (identity id, identity and the name to show), at
 * which privilege.
 */
public class InvitationInfo implements TBase<InvitationInfo> {

    private static final TField RECIPIENT_USER_IDENTITY_FIELD = new TField("recipientUserIdentity", TType.STRUCT, (short) 1);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 2);
    private static final TField RECIPIENT_IDENTITY_ID_FIELD = new TField("recipientIdentityId", TType.I64, (short) 3);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 4);

    private RecipientIdentity recipientUserIdentity;
    private SharePrivilege privilege;
    private long recipientIdentityId;
    private boolean recipientIdentityIdIsSet;
    private String displayName;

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

    public long getRecipientIdentityId() {
        return recipientIdentityId;
    }

    public String getDisplayName() {
        return displayName;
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
                case 3: {
                    if (field.type == TType.I64) {
                        recipientIdentityId = in.readI64();
                        recipientIdentityIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        displayName = in.readString();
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
        if (recipientIdentityIdIsSet) {
            out.writeFieldBegin(RECIPIENT_IDENTITY_ID_FIELD);
            out.writeI64(recipientIdentityId);
        }
        if (displayName != null) {
            out.writeFieldBegin(DISPLAY_NAME_FIELD);
            out.writeString(displayName);
        }
        out.writeByte(TType.STOP);
    }
}
