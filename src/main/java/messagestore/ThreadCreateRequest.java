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
 * A request to start a chat thread with a first message and participants.
 */
public class ThreadCreateRequest implements TBase<ThreadCreateRequest> {

    private static final TField MESSAGE_FIELD = new TField("message", TType.STRUCT, (short) 1);
    private static final TField PARTICIPANTS_FIELD = new TField("participants", TType.LIST, (short) 2);
    private static final TField GROUP_THREAD_FIELD = new TField("groupThread", TType.BOOL, (short) 3);

    private Message2 message;
    private List<Contact2> participants;
    private boolean groupThread;
    private boolean groupThreadIsSet;

    public void setMessage(Message2 message) {
        this.message = message;
    }

    public void setParticipants(List<Contact2> participants) {
        this.participants = participants;
    }

    public void setGroupThread(boolean groupThread) {
        this.groupThread = groupThread;
        groupThreadIsSet = true;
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
                        Message2 s0 = new Message2();
                        s0.read(in);
                        message = s0;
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
                        participants = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        groupThread = in.readBool();
                        groupThreadIsSet = true;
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
        if (message != null) {
            out.writeFieldBegin(MESSAGE_FIELD);
            message.write(out);
        }
        if (participants != null) {
            out.writeFieldBegin(PARTICIPANTS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(participants.size());
            for (Contact2 e0 : participants) {
                e0.write(out);
            }
        }
        if (groupThreadIsSet) {
            out.writeFieldBegin(GROUP_THREAD_FIELD);
            out.writeBool(groupThread);
        }
        out.writeByte(TType.STOP);
    }
}
