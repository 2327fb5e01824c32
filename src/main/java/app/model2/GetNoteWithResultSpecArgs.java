package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import notestore.NoteResultSpec;

/** The arguments that the call getNoteWithResultSpec sends. */
class GetNoteWithResultSpecArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 2);
    private static final TField RESULTSPEC_FIELD = new TField("resultSpec", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final String guid;
    private final NoteResultSpec resultSpec;

    GetNoteWithResultSpecArgs(String authenticationToken, String guid, NoteResultSpec resultSpec) {
        this.authenticationToken = authenticationToken;
        this.guid = guid;
        this.resultSpec = resultSpec;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (guid != null) {
            out.writeFieldBegin(GUID_FIELD);
            out.writeString(guid);
        }
        if (resultSpec != null) {
            out.writeFieldBegin(RESULTSPEC_FIELD);
            resultSpec.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
