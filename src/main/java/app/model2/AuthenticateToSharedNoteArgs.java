package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call authenticateToSharedNote sends. */
class AuthenticateToSharedNoteArgs {
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTEKEY_FIELD = new TField("noteKey", TType.STRING, (short) 2);
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 3);

    private final String guid;
    private final String noteKey;
    private final String authenticationToken;

    AuthenticateToSharedNoteArgs(String guid, String noteKey, String authenticationToken) {
        this.guid = guid;
        this.noteKey = noteKey;
        this.authenticationToken = authenticationToken;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (guid != null) {
            out.writeFieldBegin(GUID_FIELD);
            out.writeString(guid);
        }
        if (noteKey != null) {
            out.writeFieldBegin(NOTEKEY_FIELD);
            out.writeString(noteKey);
        }
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeByte(TType.STOP);
    }
}
