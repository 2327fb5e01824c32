package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import messagestore.MessageSyncChunk;

/**
 * A push notice of new chat messages: the sync chunk it carries.
 */
public class MessageNotification implements TBase<MessageNotification> {

    private static final TField SYNC_CHUNK_FIELD = new TField("syncChunk", TType.STRUCT, (short) 1);

    private MessageSyncChunk syncChunk;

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
        out.writeByte(TType.STOP);
    }
}
