package messagestore;

import app.image.Contact2;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * Where a message goes: an existing thread, or the recipients of a new one.
 */
public class MessageThreadRequest implements TBase<MessageThreadRequest> {

    private static final TField MESSAGE_THREAD_ID_FIELD = new TField("messageThreadId", TType.I64, (short) 1);
    private static final TField RECIPIENTS_FIELD = new TField("recipients", TType.LIST, (short) 2);

    private long messageThreadId;
    private boolean messageThreadIdIsSet;
    private List<Contact2> recipients;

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

    public List<Contact2> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<Contact2> recipients) {
        this.recipients = recipients;
    }

    public boolean isSetRecipients() {
        return recipients != null;
    }

    public void addToRecipients(Contact2 recipient) {
        if (recipients == null) {
            recipients = new ArrayList<>();
        }
        recipients.add(recipient);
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
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Contact2> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Contact2 s1 = new Contact2();
                            s1.read(in);
                            c0.add(s1);
                        }
                        recipients = c0;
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
        if (recipients != null) {
            out.writeFieldBegin(RECIPIENTS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(recipients.size());
            for (Contact2 e0 : recipients) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
