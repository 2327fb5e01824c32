package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A related-content search of the note store: the text to find content related to, and the filter of
 * the notes to look in.
 */
public class NoteSearchRequest implements TBase<NoteSearchRequest> {

    private static final TField PLAIN_TEXT_FIELD = new TField("plainText", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);

    private String plainText;
    private NoteFilter filter;

    public String getPlainText() {
        return plainText;
    }

    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    public NoteFilter getFilter() {
        return filter;
    }

    public void setFilter(NoteFilter filter) {
        this.filter = filter;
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
                    if (field.type == TType.STRING) {
                        plainText = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRUCT) {
                        NoteFilter s0 = new NoteFilter();
                        s0.read(in);
                        filter = s0;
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
        if (plainText != null) {
            out.writeFieldBegin(PLAIN_TEXT_FIELD);
            out.writeString(plainText);
        }
        if (filter != null) {
            out.writeFieldBegin(FILTER_FIELD);
            filter.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
