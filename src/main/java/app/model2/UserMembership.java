package app.model2;

import app.image.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A user's membership of a shared notebook: the user, the privilege given to them alone, the best
 * privilege they have by any way (alone or through a group), and the member's display name.
 */
public class UserMembership implements TBase<UserMembership> {

    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", TType.I32, (short) 1);
    private static final TField INDIVIDUAL_PRIVILEGE_FIELD = new TField("individualPrivilege", TType.I32, (short) 2);
    private static final TField BEST_PRIVILEGE_FIELD = new TField("bestPrivilege", TType.I32, (short) 3);
    private static final TField DISPLAY_NAME_FIELD = new TField("displayName", TType.STRING, (short) 4);

    private int recipientUserId;
    private boolean recipientUserIdIsSet;
    private SharePrivilege individualPrivilege;
    private SharePrivilege bestPrivilege;
    private String displayName;

    /** The member's name as the service shows it; null when the reply has none. */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public void setRecipientUserId(int recipientUserId) {
        this.recipientUserId = recipientUserId;
        recipientUserIdIsSet = true;
    }

    public SharePrivilege getIndividualPrivilege() {
        return individualPrivilege;
    }

    public void setIndividualPrivilege(SharePrivilege individualPrivilege) {
        this.individualPrivilege = individualPrivilege;
    }

    public SharePrivilege getBestPrivilege() {
        return bestPrivilege;
    }

    public void setBestPrivilege(SharePrivilege bestPrivilege) {
        this.bestPrivilege = bestPrivilege;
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
                    if (field.type == TType.I32) {
                        individualPrivilege = SharePrivilege.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I32) {
                        bestPrivilege = SharePrivilege.findByValue(in.readI32());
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
        if (recipientUserIdIsSet) {
            out.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
            out.writeI32(recipientUserId);
        }
        if (individualPrivilege != null) {
            out.writeFieldBegin(INDIVIDUAL_PRIVILEGE_FIELD);
            out.writeI32(individualPrivilege.getValue());
        }
        if (bestPrivilege != null) {
            out.writeFieldBegin(BEST_PRIVILEGE_FIELD);
            out.writeI32(bestPrivilege.getValue());
        }
        if (displayName != null) {
            out.writeFieldBegin(DISPLAY_NAME_FIELD);
            out.writeString(displayName);
        }
        out.writeByte(TType.STOP);
    }
}
