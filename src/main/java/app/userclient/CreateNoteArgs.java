package app.userclient;

import app.image.Note;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call createNote sends. */
class CreateNoteArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short) 2);
    private static final TField NOTECREATEOPTIONS_FIELD = new TField("noteCreateOptions", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final Note note;
    private final NoteCreateOptions noteCreateOptions;

    CreateNoteArgs(String authenticationToken, Note note, NoteCreateOptions noteCreateOptions) {
        this.authenticationToken = authenticationToken;
        this.note = note;
        this.noteCreateOptions = noteCreateOptions;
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
        if (noteCreateOptions != null) {
            out.writeFieldBegin(NOTECREATEOPTIONS_FIELD);
            noteCreateOptions.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
