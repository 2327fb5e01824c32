package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call findNotes sends. */
class FindNotesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);
    private static final TField OFFSET_FIELD = new TField("offset", TType.I32, (short) 3);
    private static final TField MAXNOTES_FIELD = new TField("maxNotes", TType.I32, (short) 4);

    private final String authenticationToken;
    private final NoteFilter filter;
    private final int offset;
    private final int maxNotes;

    FindNotesArgs(String authenticationToken, NoteFilter filter, int offset, int maxNotes) {
        this.authenticationToken = authenticationToken;
        this.filter = filter;
        this.offset = offset;
        this.maxNotes = maxNotes;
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
        out.writeByte(TType.STOP);
    }
}
