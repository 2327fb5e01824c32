package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chat thread as the user sees it: the thread, its event id, and the last message read and deleted.
 */
public class MessageThreadInfo implements TBase<MessageThreadInfo> {

    private static final TField MESSAGE_THREAD_FIELD = new TField("messageThread", TType.STRUCT, (short) 1);
    private static final TField EVENT_ID_FIELD = new TField("eventId", TType.I64, (short) 2);
    private static final TField LAST_READ_MESSAGE_ID_FIELD = new TField("lastReadMessageId", TType.I64, (short) 3);
    private static final TField MAX_DELETED_MESSAGE_ID_FIELD = new TField("maxDeletedMessageId", TType.I64, (short) 4);

    private MessageThread messageThread;
    private long eventId;
    private boolean eventIdIsSet;
    private long lastReadMessageId;
    private boolean lastReadMessageIdIsSet;
    private long maxDeletedMessageId;
    private boolean maxDeletedMessageIdIsSet;

    public MessageThread getMessageThread() {
        return messageThread;
    }

    public void setMessageThread(MessageThread messageThread) {
        this.messageThread = messageThread;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
        this.eventIdIsSet = true;
    }

    public void setLastReadMessageId(long lastReadMessageId) {
        this.lastReadMessageId = lastReadMessageId;
        this.lastReadMessageIdIsSet = true;
    }

    public void setMaxDeletedMessageId(long maxDeletedMessageId) {
        this.maxDeletedMessageId = maxDeletedMessageId;
        this.maxDeletedMessageIdIsSet = true;
    }

    public boolean isSetMessageThread() {
        return messageThread != null;
    }

    public long getEventId() {
        return eventId;
    }

    public boolean isSetEventId() {
        return eventIdIsSet;
    }

    public long getLastReadMessageId() {
        return lastReadMessageId;
    }

    public boolean isSetLastReadMessageId() {
        return lastReadMessageIdIsSet;
    }

    public long getMaxDeletedMessageId() {
        return maxDeletedMessageId;
    }

    public boolean isSetMaxDeletedMessageId() {
        return maxDeletedMessageIdIsSet;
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
                        MessageThread s0 = new MessageThread();
                        s0.read(in);
                        messageThread = s0;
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
                        lastReadMessageId = in.readI64();
                        lastReadMessageIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I64) {
                        maxDeletedMessageId = in.readI64();
                        maxDeletedMessageIdIsSet = true;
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
        if (messageThread != null) {
            out.writeFieldBegin(MESSAGE_THREAD_FIELD);
            messageThread.write(out);
        }
        if (eventIdIsSet) {
            out.writeFieldBegin(EVENT_ID_FIELD);
            out.writeI64(eventId);
        }
        if (lastReadMessageIdIsSet) {
            out.writeFieldBegin(LAST_READ_MESSAGE_ID_FIELD);
            out.writeI64(lastReadMessageId);
        }
        if (maxDeletedMessageIdIsSet) {
            out.writeFieldBegin(MAX_DELETED_MESSAGE_ID_FIELD);
            out.writeI64(maxDeletedMessageId);
        }
        out.writeByte(TType.STOP);
    }
}
