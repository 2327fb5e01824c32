package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import notestore.NotesMetadataSpec;

/** The arguments that the call findNotesMetadataV3 sends. */
class FindNotesMetadataV3Args {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);
    private static final TField OFFSET_FIELD = new TField("offset", TType.I32, (short) 3);
    private static final TField MAXNOTES_FIELD = new TField("maxNotes", TType.I32, (short) 4);
    private static final TField RESULTSPEC_FIELD = new TField("resultSpec", TType.STRUCT, (short) 5);

    private final String authenticationToken;
    private final NoteFilter filter;
    private final int offset;
    private final int maxNotes;
    private final NotesMetadataSpec resultSpec;

    FindNotesMetadataV3Args(String authenticationToken, NoteFilter filter, int offset, int maxNotes, NotesMetadataSpec resultSpec) {
        this.authenticationToken = authenticationToken;
        this.filter = filter;
        this.offset = offset;
        this.maxNotes = maxNotes;
        this.resultSpec = resultSpec;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (filter != null) {
            out.writeFieldBegin(FILTER_FIELD);
            filter.write(out);
        }
        out.writeFieldBegin(OFFSET_FIELD);
        out.writeI32(offset);
        out.writeFieldBegin(MAXNOTES_FIELD);
        out.writeI32(maxNotes);
        if (resultSpec != null) {
            out.writeFieldBegin(RESULTSPEC_FIELD);
            resultSpec.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
