package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat invitation the utility service returns.
 */
public class MessageInvitation implements TBase<MessageInvitation> {

    private static final TField SENDER_FULL_NAME_FIELD = new TField("senderFullName", TType.STRING, (short) 1);
    private static final TField CONTACT_TYPE_FIELD = new TField("contactType", TType.I32, (short) 2);
    private static final TField CONTACT_ID_FIELD = new TField("contactId", TType.STRING, (short) 3);
    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 4);

    /** Who sent the invitation. */
    private String senderFullName;
    /** The ContactType value of the contact the invitation was sent to, and that contact's id (address or number). */
    private int contactType;
    private String contactId;
    /** The thread the invitation opens; -1 for none. */
    private long messageThreadId = -1L;

    public String getSenderFullName() {
        return senderFullName;
    }

    public int getContactType() {
        return contactType;
    }

    public String getContactId() {
        return contactId;
    }

    public long getMessageThreadId() {
        return messageThreadId;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                senderFullName = in.readString();
            } else if (field.id == 2 && field.type == TType.I32) {
                contactType = in.readI32();
            } else if (field.id == 3 && field.type == TType.STRING) {
                contactId = in.readString();
            } else if (field.id == 4 && field.type == TType.I64) {
                messageThreadId = in.readI64();
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (senderFullName != null) {
            out.writeFieldBegin(SENDER_FULL_NAME_FIELD);
            out.writeString(senderFullName);
        }
        out.writeFieldBegin(CONTACT_TYPE_FIELD);
        out.writeI32(contactType);
        if (contactId != null) {
            out.writeFieldBegin(CONTACT_ID_FIELD);
            out.writeString(contactId);
        }
        out.writeFieldBegin(MESSAGE_THREAD_ID_FIELD);
        out.writeI64(messageThreadId);
        out.writeByte(TType.STOP);
    }
}
