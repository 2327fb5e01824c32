package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call listNoteVersions sends. */
class ListNoteVersionsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEGUID_FIELD = new TField("noteGuid", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String noteGuid;

    ListNoteVersionsArgs(String authenticationToken, String noteGuid) {
        this.authenticationToken = authenticationToken;
        this.noteGuid = noteGuid;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (noteGuid != null) {
            out.writeFieldBegin(NOTEGUID_FIELD);
            out.writeString(noteGuid);
        }
        out.writeByte(TType.STOP);
    }
}
