package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call findRelated sends. */
class FindRelatedArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField QUERY_FIELD = new TField("query", TType.STRUCT, (short) 2);
    private static final TField RESULTSPEC_FIELD = new TField("resultSpec", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final NoteSearchRequest query;
    private final NoteSearchSpec resultSpec;

    FindRelatedArgs(String authenticationToken, NoteSearchRequest query, NoteSearchSpec resultSpec) {
        this.authenticationToken = authenticationToken;
        this.query = query;
        this.resultSpec = resultSpec;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (query != null) {
            out.writeFieldBegin(QUERY_FIELD);
            query.write(out);
        }
        if (resultSpec != null) {
            out.writeFieldBegin(RESULTSPEC_FIELD);
            resultSpec.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
