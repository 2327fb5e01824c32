package app.model2;

import app.image.LinkedNotebook;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call createLinkedNotebook sends. */
class CreateLinkedNotebookArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField LINKEDNOTEBOOK_FIELD = new TField("linkedNotebook", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final LinkedNotebook linkedNotebook;

    CreateLinkedNotebookArgs(String authenticationToken, LinkedNotebook linkedNotebook) {
        this.authenticationToken = authenticationToken;
        this.linkedNotebook = linkedNotebook;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (linkedNotebook != null) {
            out.writeFieldBegin(LINKEDNOTEBOOK_FIELD);
            linkedNotebook.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
