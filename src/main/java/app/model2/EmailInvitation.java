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
 * An invitation to a shared notebook sent to someone by address: who is invited (their identity and
 * the name to show), by which user, to which notebook, at which privilege.
 */
public class EmailInvitation implements TBase<EmailInvitation> {

    private static final TField RECIPIENT_USER_IDENTITY_FIELD = new TField("recipientUserIdentity", TType.STRUCT, (short) 1);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 2);
    private static final TField SHARER_USER_ID_FIELD = new TField("sharerUserId", TType.I32, (short) 3);
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 4);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 5);

    private RecipientIdentity recipientUserIdentity;
    private String displayName;
    private int sharerUserId;
    private boolean sharerUserIdIsSet;
    private String notebookGuid;
    private SharePrivilege privilege;

    public RecipientIdentity getRecipientUserIdentity() {
        return recipientUserIdentity;
    }

    public void setRecipientUserIdentity(RecipientIdentity recipientUserIdentity) {
        this.recipientUserIdentity = recipientUserIdentity;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getSharerUserId() {
        return sharerUserId;
    }

    public void setSharerUserId(int sharerUserId) {
        this.sharerUserId = sharerUserId;
        sharerUserIdIsSet = true;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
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
                    if (field.type == TType.STRING) {
                        displayName = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I32) {
                        sharerUserId = in.readI32();
                        sharerUserIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        notebookGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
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
        if (displayName != null) {
            out.writeFieldBegin(DISPLAY_NAME_FIELD);
            out.writeString(displayName);
        }
        if (sharerUserIdIsSet) {
            out.writeFieldBegin(SHARER_USER_ID_FIELD);
            out.writeI32(sharerUserId);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (privilege != null) {
            out.writeFieldBegin(PRIVILEGE_FIELD);
            out.writeI32(privilege.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
