package messagestore;

import app.image.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat participant as the message store knows them: the identity's id and event id, the user and
 * contact behind it, and whether it is deactivated, in the same business or blocked.
 */
public class Identity implements TBase<Identity> {

    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 2);
    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 3);
    private static final TField CONTACT_FIELD = new TField("contact", TType.STRUCT, (short) 4);
    private static final TField DEACTIVATED_FIELD = new TField("deactivated", TType.BOOL, (short) 5);
    private static final TField SAME_BUSINESS_FIELD = new TField("sameBusiness", TType.BOOL, (short) 6);
    private static final TField BLOCKED_FIELD = new TField("blocked", TType.BOOL, (short) 7);

    private long id;
    private boolean idIsSet;
    private long eventId;
    private boolean eventIdIsSet;
    private int userId;
    private boolean userIdIsSet;
    private Contact2 contact;
    private boolean deactivated;
    private boolean deactivatedIsSet;
    private boolean sameBusiness;
    private boolean sameBusinessIsSet;
    private boolean blocked;
    private boolean blockedIsSet;

    public long getId() {
        return id;
    }

    public boolean isSetId() {
        return idIsSet;
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isSetEventId() {
        return eventIdIsSet;
    }

    public int getUserId() {
        return userId;
    }

    public boolean isSetUserId() {
        return userIdIsSet;
    }

    public Contact2 getContact() {
        return contact;
    }

    public boolean isSetContact() {
        return contact != null;
    }

    public boolean isDeactivated() {
        return deactivated;
    }

    public boolean isSameBusiness() {
        return sameBusiness;
    }

    public boolean isBlocked() {
        return blocked;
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
                    if (field.type == TType.I64) {
                        id = in.readI64();
                        idIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        eventId = in.readI64();
                        eventIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I32) {
                        userId = in.readI32();
                        userIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRUCT) {
                        Contact2 s0 = new Contact2();
                        s0.read(in);
                        contact = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.BOOL) {
                        deactivated = in.readBool();
                        deactivatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.BOOL) {
                        sameBusiness = in.readBool();
                        sameBusinessIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.BOOL) {
                        blocked = in.readBool();
                        blockedIsSet = true;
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
        if (idIsSet) {
            out.writeFieldBegin(ID_FIELD);
            out.writeI64(id);
        }
        if (eventIdIsSet) {
            out.writeFieldBegin(EVENT_ID_FIELD);
            out.writeI64(eventId);
        }
        if (userIdIsSet) {
            out.writeFieldBegin(USER_ID_FIELD);
            out.writeI32(userId);
        }
        if (contact != null) {
            out.writeFieldBegin(CONTACT_FIELD);
            contact.write(out);
        }
        if (deactivatedIsSet) {
            out.writeFieldBegin(DEACTIVATED_FIELD);
            out.writeBool(deactivated);
        }
        if (sameBusinessIsSet) {
            out.writeFieldBegin(SAME_BUSINESS_FIELD);
            out.writeBool(sameBusiness);
        }
        if (blockedIsSet) {
            out.writeFieldBegin(BLOCKED_FIELD);
            out.writeBool(blocked);
        }
        out.writeByte(TType.STOP);
    }
}
