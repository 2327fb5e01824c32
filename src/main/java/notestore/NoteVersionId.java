package notestore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * One saved version of a note: its update sequence number, when it was saved and updated, and its
 * title then.
 */
public class NoteVersionId implements TBase<NoteVersionId> {

    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 1);
    private static final TField UPDATED_FIELD = new TField("updated", TType.I64, (short) 2);
    private static final TField SAVED_FIELD = new TField("saved", TType.I64, (short) 3);
    private static final TField TITLE_FIELD = new TField("title", TType.STRING, (short) 4);

    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;
    private long updated;
    private boolean updatedIsSet;
    private long saved;
    private boolean savedIsSet;
    private String title;

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public long getUpdated() {
        return updated;
    }

    public long getSaved() {
        return saved;
    }

    public boolean isSetSaved() {
        return savedIsSet;
    }

    public String getTitle() {
        return title;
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
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I64) {
                        updated = in.readI64();
                        updatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        saved = in.readI64();
                        savedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        title = in.readString();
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
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        if (updatedIsSet) {
            out.writeFieldBegin(UPDATED_FIELD);
            out.writeI64(updated);
        }
        if (savedIsSet) {
            out.writeFieldBegin(SAVED_FIELD);
            out.writeI64(saved);
        }
        if (title != null) {
            out.writeFieldBegin(TITLE_FIELD);
            out.writeString(title);
        }
        out.writeByte(TType.STOP);
    }
}
