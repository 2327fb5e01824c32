package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call findNoteCounts sends. */
class FindNoteCountsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);
    private static final TField WITHTRASH_FIELD = new TField("withTrash", TType.BOOL, (short) 3);

    private final String authenticationToken;
    private final NoteFilter filter;
    private final boolean withTrash;

    FindNoteCountsArgs(String authenticationToken, NoteFilter filter, boolean withTrash) {
        this.authenticationToken = authenticationToken;
        this.filter = filter;
        this.withTrash = withTrash;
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
        out.writeFieldBegin(WITHTRASH_FIELD);
        out.writeBool(withTrash);
        out.writeByte(TType.STOP);
    }
}
