package app.model2;

import app.image.Note;
import app.image.RelatedContent;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * What a context query found for a note: related notes and other content.
 */
public class ContextResult implements TBase<ContextResult> {

    private static final TField NOTES_FIELD = new TField("notes", TType.LIST, (short) 1);
    private static final TField RELATED_CONTENT_FIELD = new TField("relatedContent", TType.LIST, (short) 2);

    private List<Note> notes;
    private List<RelatedContent> relatedContent;

    public ContextResult() {
    }

    /** A result holding the given notes and related content (either may be null). */
    public ContextResult(List<Note> notes, List<RelatedContent> relatedContent) {
        this.notes = notes;
        this.relatedContent = relatedContent;
    }

    public List<Note> getNotes() {
        return notes;
    }

    public List<RelatedContent> getRelatedContent() {
        return relatedContent;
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
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Note> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Note s1 = new Note();
                            s1.read(in);
                            c0.add(s1);
                        }
                        notes = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<RelatedContent> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            RelatedContent s1 = new RelatedContent();
                            s1.read(in);
                            c0.add(s1);
                        }
                        relatedContent = c0;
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
        if (notes != null) {
            out.writeFieldBegin(NOTES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(notes.size());
            for (Note e0 : notes) {
                e0.write(out);
            }
        }
        if (relatedContent != null) {
            out.writeFieldBegin(RELATED_CONTENT_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(relatedContent.size());
            for (RelatedContent e0 : relatedContent) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
