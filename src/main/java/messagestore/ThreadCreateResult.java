package messagestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The ids of a new chat thread and its first message.
 */
public class ThreadCreateResult implements TBase<ThreadCreateResult> {

    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 1);
    private static final TField MESSAGE_ID_FIELD = new TField("messageId", TType.I64, (short) 2);

    private long messageThreadId;
    private boolean messageThreadIdIsSet;
    private long messageId;
    private boolean messageIdIsSet;

    public long getMessageThreadId() {
        return messageThreadId;
    }

    public long getMessageId() {
        return messageId;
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
                        messageThreadId = in.readI64();
                        messageThreadIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        messageId = in.readI64();
                        messageIdIsSet = true;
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
        if (messageThreadIdIsSet) {
            out.writeFieldBegin(MESSAGE_THREAD_ID_FIELD);
            out.writeI64(messageThreadId);
        }
        if (messageIdIsSet) {
            out.writeFieldBegin(MESSAGE_ID_FIELD);
            out.writeI64(messageId);
        }
        out.writeByte(TType.STOP);
    }
}
