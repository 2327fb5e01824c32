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
 * A chunk of message events: the highest event id in it and the user's, and the messages, threads and
 * thread changes in it.
 */
public class MessageSyncChunk implements TBase<MessageSyncChunk> {

    private static final TField CHUNK_MAX_EVENT_ID_FIELD = new TField("chunkMaxEventId", TType.I64, (short) 1);
    private static final TField USER_MAX_EVENT_ID_FIELD = new TField("userMaxEventId", TType.I64, (short) 2);
    private static final TField MESSAGES_FIELD = new TField("messages", TType.LIST, (short) 3);
    private static final TField THREADS_FIELD = new TField("threads", TType.LIST, (short) 4);
    private static final TField THREAD_CHANGES_FIELD = new TField("threadChanges", TType.LIST, (short) 5);
    private static final TField IDENTITIES_FIELD = new TField("identities", TType.LIST, (short) 6);

    private long chunkMaxEventId;
    private boolean chunkMaxEventIdIsSet;
    private long userMaxEventId;
    private boolean userMaxEventIdIsSet;
    private List<Message2> messages;
    private List<MessageThreadInfo> threads;
    private List<MessageThreadChange> threadChanges;
    private List<Identity> identities;

    public long getChunkMaxEventId() {
        return chunkMaxEventId;
    }

    public boolean isSetChunkMaxEventId() {
        return chunkMaxEventIdIsSet;
    }

    public long getUserMaxEventId() {
        return userMaxEventId;
    }

    public boolean isSetUserMaxEventId() {
        return userMaxEventIdIsSet;
    }

    public List<Message2> getMessages() {
        return messages;
    }

    public boolean isSetMessages() {
        return messages != null;
    }

    public List<MessageThreadInfo> getThreads() {
        return threads;
    }

    public boolean isSetThreads() {
        return threads != null;
    }

    public List<MessageThreadChange> getThreadChanges() {
        return threadChanges;
    }

    public boolean isSetThreadChanges() {
        return threadChanges != null;
    }

    public List<Identity> getIdentities() {
        return identities;
    }

    public boolean isSetIdentities() {
        return identities != null;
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
                case 3: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Message2> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Message2 s1 = new Message2();
                            s1.read(in);
                            c0.add(s1);
                        }
                        messages = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<MessageThreadInfo> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            MessageThreadInfo s1 = new MessageThreadInfo();
                            s1.read(in);
                            c0.add(s1);
                        }
                        threads = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<MessageThreadChange> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            MessageThreadChange s1 = new MessageThreadChange();
                            s1.read(in);
                            c0.add(s1);
                        }
                        threadChanges = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Identity> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Identity s1 = new Identity();
                            s1.read(in);
                            c0.add(s1);
                        }
                        identities = c0;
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
        if (messages != null) {
            out.writeFieldBegin(MESSAGES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(messages.size());
            for (Message2 e0 : messages) {
                e0.write(out);
            }
        }
        if (threads != null) {
            out.writeFieldBegin(THREADS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(threads.size());
            for (MessageThreadInfo e0 : threads) {
                e0.write(out);
            }
        }
        if (threadChanges != null) {
            out.writeFieldBegin(THREAD_CHANGES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(threadChanges.size());
            for (MessageThreadChange e0 : threadChanges) {
                e0.write(out);
            }
        }
        if (identities != null) {
            out.writeFieldBegin(IDENTITIES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(identities.size());
            for (Identity e0 : identities) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
