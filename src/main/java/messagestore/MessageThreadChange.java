package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import messaging.MessageThreadChangeType;

/**
 * A change in a chat thread (a participant added, the thread renamed): who made it, when, and its
 * value.
 */
public class MessageThreadChange implements TBase<MessageThreadChange> {

    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField CHANGE_TYPE_FIELD = new TField("changeType", TType.I32, (short) 2);
    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 3);
    private static final TField CHANGED_BY_USER_ID_FIELD = new TField("changedByUserId", TType.I32, (short) 4);
    private static final TField CHANGED_AT_FIELD = new TField("changedAt", TType.I64, (short) 5);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 6);
    private static final TField STRING_VALUE_FIELD = new TField("stringValue", TType.STRING, (short) 7);
    private static final TField IDENTITY_VALUE_FIELD = new TField("identityValue", TType.STRUCT, (short) 8);

    private long id;
    private boolean idIsSet;
    private MessageThreadChangeType changeType;
    private long messageThreadId;
    private boolean messageThreadIdIsSet;
    private int changedByUserId;
    private boolean changedByUserIdIsSet;
    private long changedAt;
    private boolean changedAtIsSet;
    private long eventId;
    private boolean eventIdIsSet;
    private String stringValue;
    private Identity identityValue;

    public void setId(long id) {
        this.id = id;
        this.idIsSet = true;
    }

    public void setChangeType(MessageThreadChangeType changeType) {
        this.changeType = changeType;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        this.messageThreadIdIsSet = true;
    }

    public void setChangedByUserId(int changedByUserId) {
        this.changedByUserId = changedByUserId;
        this.changedByUserIdIsSet = true;
    }

    public void setChangedAt(long changedAt) {
        this.changedAt = changedAt;
        this.changedAtIsSet = true;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        this.eventIdIsSet = true;
    }

    public void setStringValue(String stringValue) {
        this.stringValue = stringValue;
    }

    public long getId() {
        return id;
    }

    public boolean isSetId() {
        return idIsSet;
    }

    public MessageThreadChangeType getChangeType() {
        return changeType;
    }

    public boolean isSetChangeType() {
        return changeType != null;
    }

    public long getMessageThreadId() {
        return messageThreadId;
    }

    public boolean isSetMessageThreadId() {
        return messageThreadIdIsSet;
    }

    public int getChangedByUserId() {
        return changedByUserId;
    }

    public boolean isSetChangedByUserId() {
        return changedByUserIdIsSet;
    }

    public long getChangedAt() {
        return changedAt;
    }

    public boolean isSetChangedAt() {
        return changedAtIsSet;
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isSetEventId() {
        return eventIdIsSet;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean isSetStringValue() {
        return stringValue != null;
    }

    public Identity getIdentityValue() {
        return identityValue;
    }

    public boolean isSetIdentityValue() {
        return identityValue != null;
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
                    if (field.type == TType.I32) {
                        changeType = MessageThreadChangeType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        messageThreadId = in.readI64();
                        messageThreadIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        changedByUserId = in.readI32();
                        changedByUserIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I64) {
                        changedAt = in.readI64();
                        changedAtIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I64) {
                        eventId = in.readI64();
                        eventIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        stringValue = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRUCT) {
                        Identity s0 = new Identity();
                        s0.read(in);
                        identityValue = s0;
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
        if (changeType != null) {
            out.writeFieldBegin(CHANGE_TYPE_FIELD);
            out.writeI32(changeType.getValue());
        }
        if (messageThreadIdIsSet) {
            out.writeFieldBegin(MESSAGE_THREAD_ID_FIELD);
            out.writeI64(messageThreadId);
        }
        if (changedByUserIdIsSet) {
            out.writeFieldBegin(CHANGED_BY_USER_ID_FIELD);
            out.writeI32(changedByUserId);
        }
        if (changedAtIsSet) {
            out.writeFieldBegin(CHANGED_AT_FIELD);
            out.writeI64(changedAt);
        }
        if (eventIdIsSet) {
            out.writeFieldBegin(EVENT_ID_FIELD);
            out.writeI64(eventId);
        }
        if (stringValue != null) {
            out.writeFieldBegin(STRING_VALUE_FIELD);
            out.writeString(stringValue);
        }
        if (identityValue != null) {
            out.writeFieldBegin(IDENTITY_VALUE_FIELD);
            identityValue.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
