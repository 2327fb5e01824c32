package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call shareNotebook sends. */
class ShareNotebookArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOKSHARE_FIELD = new TField("notebookShare", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final NotebookShare notebookShare;

    ShareNotebookArgs(String authenticationToken, NotebookShare notebookShare) {
        this.authenticationToken = authenticationToken;
        this.notebookShare = notebookShare;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (notebookShare != null) {
            out.writeFieldBegin(NOTEBOOKSHARE_FIELD);
            notebookShare.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
