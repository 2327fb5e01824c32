package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A request for the message events after a given one.
 */
public class MessageSyncRequest implements TBase<MessageSyncRequest> {

    private static final TField AFTER_EVENT_ID_FIELD = new TField("afterEventId", TType.I64, (short) 1);

    private long afterEventId;
    private boolean afterEventIdIsSet;

    public void setAfterEventId(long afterEventId) {
        this.afterEventId = afterEventId;
        afterEventIdIsSet = true;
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
                        afterEventId = in.readI64();
                        afterEventIdIsSet = true;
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
        if (afterEventIdIsSet) {
            out.writeFieldBegin(AFTER_EVENT_ID_FIELD);
            out.writeI64(afterEventId);
        }
        out.writeByte(TType.STOP);
    }
}
