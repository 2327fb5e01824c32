package app.model2;

import app.image.Notebook;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call updateNotebook sends. */
class UpdateNotebookArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOK_FIELD = new TField("notebook", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final Notebook notebook;

    UpdateNotebookArgs(String authenticationToken, Notebook notebook) {
        this.authenticationToken = authenticationToken;
        this.notebook = notebook;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (notebook != null) {
            out.writeFieldBegin(NOTEBOOK_FIELD);
            notebook.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
