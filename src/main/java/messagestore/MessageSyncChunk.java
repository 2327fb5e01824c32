package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A chunk of message events: the highest event id in it and the user's highest event id.
 */
public class MessageSyncChunk implements TBase<MessageSyncChunk> {

    private static final TField CHUNK_MAX_EVENT_ID_FIELD = new TField("chunkMaxEventId", TType.I64, (short) 1);
    private static final TField USER_MAX_EVENT_ID_FIELD = new TField("userMaxEventId", TType.I64, (short) 2);

    private long chunkMaxEventId;
    private boolean chunkMaxEventIdIsSet;
    private long userMaxEventId;
    private boolean userMaxEventIdIsSet;

    public long getChunkMaxEventId() {
        return chunkMaxEventId;
    }

    public long getUserMaxEventId() {
        return userMaxEventId;
    }

    public boolean isSetUserMaxEventId() {
        return userMaxEventIdIsSet;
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
                        chunkMaxEventId = in.readI64();
                        chunkMaxEventIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        userMaxEventId = in.readI64();
                        userMaxEventIdIsSet = true;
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
        if (chunkMaxEventIdIsSet) {
            out.writeFieldBegin(CHUNK_MAX_EVENT_ID_FIELD);
            out.writeI64(chunkMaxEventId);
        }
        if (userMaxEventIdIsSet) {
            out.writeFieldBegin(USER_MAX_EVENT_ID_FIELD);
            out.writeI64(userMaxEventId);
        }
        out.writeByte(TType.STOP);
    }
}
