package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * A chat message: its id and event id, thread, sender, body, time sent, attachments and whether it
 * reshares an earlier one.
 */
public class Message2 implements TBase<Message2> {

    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 2);
    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 3);
    private static final TField SENDER_ID_FIELD = new TField("senderId", TType.I32, (short) 4);
    private static final TField BODY_FIELD = new TField("body", TType.STRING, (short) 5);
    private static final TField SENT_AT_FIELD = new TField("sentAt", TType.I64, (short) 6);
    private static final TField ATTACHMENTS_FIELD = new TField("attachments", TType.LIST, (short) 7);
    private static final TField RESHARE_MESSAGE_FIELD = new TField("reshareMessage", TType.BOOL, (short) 8);
    /** Field id guessed (next free one): the identities a reshared message goes to. */
    private static final TField DESTINATION_IDENTITY_IDS_FIELD = new TField("destinationIdentityIds", TType.LIST, (short) 9);

    private long id;
    private boolean idIsSet;
    private long eventId;
    private boolean eventIdIsSet;
    private long messageThreadId;
    private boolean messageThreadIdIsSet;
    private int senderId;
    private boolean senderIdIsSet;
    private String body;
    private long sentAt;
    private boolean sentAtIsSet;
    private List<MessageAttachment> attachments;
    private boolean reshareMessage;
    private boolean reshareMessageIsSet;
    private List<Long> destinationIdentityIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        idIsSet = true;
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

    public long getMessageThreadId() {
        return messageThreadId;
    }

    public void setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        messageThreadIdIsSet = true;
    }

    public boolean isSetMessageThreadId() {
        return messageThreadIdIsSet;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
        senderIdIsSet = true;
    }

    public boolean isSetSenderId() {
        return senderIdIsSet;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public boolean isSetBody() {
        return body != null;
    }

    public long getSentAt() {
        return sentAt;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
        sentAtIsSet = true;
    }

    public boolean isSetSentAt() {
        return sentAtIsSet;
    }

    public List<MessageAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<MessageAttachment> attachments) {
        this.attachments = attachments;
    }

    public boolean isSetAttachments() {
        return attachments != null;
    }

    public void addToAttachments(MessageAttachment element) {
        if (attachments == null) {
            attachments = new ArrayList<>();
        }
        attachments.add(element);
    }

    public boolean isReshareMessage() {
        return reshareMessage;
    }

    public void setReshareMessage(boolean reshareMessage) {
        this.reshareMessage = reshareMessage;
        reshareMessageIsSet = true;
    }

    public List<Long> getDestinationIdentityIds() {
        return destinationIdentityIds;
    }

    public void setDestinationIdentityIds(List<Long> destinationIdentityIds) {
        this.destinationIdentityIds = destinationIdentityIds;
    }

    public boolean isSetDestinationIdentityIds() {
        return destinationIdentityIds != null;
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
                        senderId = in.readI32();
                        senderIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        body = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I64) {
                        sentAt = in.readI64();
                        sentAtIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<MessageAttachment> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            MessageAttachment s1 = new MessageAttachment();
                            s1.read(in);
                            c0.add(s1);
                        }
                        attachments = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.BOOL) {
                        reshareMessage = in.readBool();
                        reshareMessageIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Long> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readI64());
                        }
                        destinationIdentityIds = c0;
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
        if (messageThreadIdIsSet) {
            out.writeFieldBegin(MESSAGE_THREAD_ID_FIELD);
            out.writeI64(messageThreadId);
        }
        if (senderIdIsSet) {
            out.writeFieldBegin(SENDER_ID_FIELD);
            out.writeI32(senderId);
        }
        if (body != null) {
            out.writeFieldBegin(BODY_FIELD);
            out.writeString(body);
        }
        if (sentAtIsSet) {
            out.writeFieldBegin(SENT_AT_FIELD);
            out.writeI64(sentAt);
        }
        if (attachments != null) {
            out.writeFieldBegin(ATTACHMENTS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(attachments.size());
            for (MessageAttachment e0 : attachments) {
                e0.write(out);
            }
        }
        if (reshareMessageIsSet) {
            out.writeFieldBegin(RESHARE_MESSAGE_FIELD);
            out.writeBool(reshareMessage);
        }
        if (destinationIdentityIds != null) {
            out.writeFieldBegin(DESTINATION_IDENTITY_IDS_FIELD);
            out.writeByte(TType.I64);
            out.writeI32(destinationIdentityIds.size());
            for (Long e0 : destinationIdentityIds) {
                out.writeI64(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
