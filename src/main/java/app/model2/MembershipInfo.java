package app.model2;

import app.image.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A user's membership of a shared note: the user (when known), the name to show and the privilege.
 */
public class MembershipInfo implements TBase<MembershipInfo> {

    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", TType.I32, (short) 1);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 2);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);

    private int recipientUserId;
    private boolean recipientUserIdIsSet;
    private String displayName;
    private SharePrivilege privilege;

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        recipientUserIdIsSet = true;
    }

    public boolean isSetRecipientUserId() {
        return recipientUserIdIsSet;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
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
                    if (field.type == TType.I32) {
                        recipientUserId = in.readI32();
                        recipientUserIdIsSet = true;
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
        if (recipientUserIdIsSet) {
            out.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
            out.writeI32(recipientUserId);
        }
        if (displayName != null) {
            out.writeFieldBegin(DISPLAY_NAME_FIELD);
            out.writeString(displayName);
        }
        if (privilege != null) {
            out.writeFieldBegin(PRIVILEGE_FIELD);
            out.writeI32(privilege.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
