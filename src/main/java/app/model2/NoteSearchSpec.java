package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How many notes a related-content search of the note store returns at most.
 */
public class NoteSearchSpec implements TBase<NoteSearchSpec> {

    private static final TField MAX_NOTES_FIELD = new TField("maxNotes", TType.I32, (short) 1);

    private int maxNotes;
    private boolean maxNotesIsSet;

    public int getMaxNotes() {
        return maxNotes;
    }

    public void setMaxNotes(int maxNotes) {
        this.maxNotes = maxNotes;
        maxNotesIsSet = true;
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
                        maxNotes = in.readI32();
                        maxNotesIsSet = true;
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
        if (maxNotesIsSet) {
            out.writeFieldBegin(MAX_NOTES_FIELD);
            out.writeI32(maxNotes);
        }
        out.writeByte(TType.STOP);
    }
}
