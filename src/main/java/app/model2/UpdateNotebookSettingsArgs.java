package app.model2;

import app.image.NotebookUpdate;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call updateNotebook(token, notebookGuid, update) sends. */
class UpdateNotebookSettingsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 2);
    private static final TField UPDATE_FIELD = new TField("update", TType.STRUCT, (short) 3);

    private final String authenticationToken;
    private final String notebookGuid;
    private final NotebookUpdate update;

    UpdateNotebookSettingsArgs(String authenticationToken, String notebookGuid, NotebookUpdate update) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
        this.update = update;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOKGUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (update != null) {
            out.writeFieldBegin(UPDATE_FIELD);
            update.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
