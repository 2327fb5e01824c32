package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import workspace.NotebookRecord;

/** The arguments that the call updateWorkspace sends. */
class UpdateWorkspaceArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField WORKSPACE_FIELD = new TField("workspace", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final NotebookRecord workspace;

    UpdateWorkspaceArgs(String authenticationToken, NotebookRecord workspace) {
        this.authenticationToken = authenticationToken;
        this.workspace = workspace;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (workspace != null) {
            out.writeFieldBegin(WORKSPACE_FIELD);
            workspace.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
