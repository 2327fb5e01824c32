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
 * A chat thread: its id, name, snippet, highest message id, whether it is a group thread and the
 * identity ids of its participants.
 */
public class MessageThread implements TBase<MessageThread> {

    private static final TField ID_FIELD = new TField("id", TType.I64, (short) 1);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 2);
    private static final TField SNIPPET_FIELD = new TField("snippet", TType.STRING, (short) 3);
    private static final TField THREAD_MAX_MESSAGE_ID_FIELD = new TField("threadMaxMessageId", TType.I64, (short) 4);
    private static final TField GROUP_THREAD_FIELD = new TField("groupThread", TType.BOOL, (short) 5);
    private static final TField PARTICIPANT_IDS_FIELD = new TField("participantIds", TType.LIST, (short) 6);

    private long id;
    private boolean idIsSet;
    private String name;
    private String snippet;
    private long threadMaxMessageId;
    private boolean threadMaxMessageIdIsSet;
    private boolean groupThread;
    private boolean groupThreadIsSet;
    private List<Long> participantIds;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
        this.idIsSet = true;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void setThreadMaxMessageId(long threadMaxMessageId) {
        this.threadMaxMessageId = threadMaxMessageId;
        this.threadMaxMessageIdIsSet = true;
    }

    public void setGroupThread(boolean groupThread) {
        this.groupThread = groupThread;
        this.groupThreadIsSet = true;
    }

    public String getName() {
        return name;
    }

    public boolean isSetName() {
        return name != null;
    }

    public String getSnippet() {
        return snippet;
    }

    public boolean isSetSnippet() {
        return snippet != null;
    }

    public long getThreadMaxMessageId() {
        return threadMaxMessageId;
    }

    public boolean isSetThreadMaxMessageId() {
        return threadMaxMessageIdIsSet;
    }

    public boolean isGroupThread() {
        return groupThread;
    }

    public List<Long> getParticipantIds() {
        return participantIds;
    }

    public void setParticipantIds(List<Long> participantIds) {
        this.participantIds = participantIds;
    }

    public boolean isSetParticipantIds() {
        return participantIds != null;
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
                    if (field.type == TType.STRING) {
                        name = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        snippet = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I64) {
                        threadMaxMessageId = in.readI64();
                        threadMaxMessageIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.BOOL) {
                        groupThread = in.readBool();
                        groupThreadIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Long> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readI64());
                        }
                        participantIds = c0;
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
        if (name != null) {
            out.writeFieldBegin(NAME_FIELD);
            out.writeString(name);
        }
        if (snippet != null) {
            out.writeFieldBegin(SNIPPET_FIELD);
            out.writeString(snippet);
        }
        if (threadMaxMessageIdIsSet) {
            out.writeFieldBegin(THREAD_MAX_MESSAGE_ID_FIELD);
            out.writeI64(threadMaxMessageId);
        }
        if (groupThreadIsSet) {
            out.writeFieldBegin(GROUP_THREAD_FIELD);
            out.writeBool(groupThread);
        }
        if (participantIds != null) {
            out.writeFieldBegin(PARTICIPANT_IDS_FIELD);
            out.writeByte(TType.I64);
            out.writeI32(participantIds.size());
            for (Long e0 : participantIds) {
                out.writeI64(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
