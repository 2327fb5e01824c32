package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import messagestore.MessageSyncChunk;

/**
 * A push notice of new chat messages: the sync chunk it carries and the message store's max event id
 * the chunk was built on (the chunk applies only on top of exactly that state).
 */
public class MessageNotification implements TBase<MessageNotification> {

    private static final TField SYNC_CHUNK_FIELD = new TField("syncChunk", TType.STRUCT, (short) 1);
    private static final TField PREVIOUS_EVENT_ID_FIELD = new TField("previousEventId", TType.I64, (short) 2);

    private MessageSyncChunk syncChunk;
    private long previousEventId;
    private boolean previousEventIdIsSet;

    public long getPreviousEventId() {
        return previousEventId;
    }

    public boolean isSetPreviousEventId() {
        return previousEventIdIsSet;
    }

    public MessageSyncChunk getSyncChunk() {
        return syncChunk;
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
                        MessageSyncChunk s0 = new MessageSyncChunk();
                        s0.read(in);
                        syncChunk = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        previousEventId = in.readI64();
                        previousEventIdIsSet = true;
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
        if (syncChunk != null) {
            out.writeFieldBegin(SYNC_CHUNK_FIELD);
            syncChunk.write(out);
        }
        if (previousEventIdIsSet) {
            out.writeFieldBegin(PREVIOUS_EVENT_ID_FIELD);
            out.writeI64(previousEventId);
        }
        out.writeByte(TType.STOP);
    }
}
