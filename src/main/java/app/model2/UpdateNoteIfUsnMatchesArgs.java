package app.model2;

import app.image.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call updateNoteIfUsnMatches sends. */
class UpdateNoteIfUsnMatchesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final Note note;

    UpdateNoteIfUsnMatchesArgs(String authenticationToken, Note note) {
        this.authenticationToken = authenticationToken;
        this.note = note;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (note != null) {
            out.writeFieldBegin(NOTE_FIELD);
            note.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
