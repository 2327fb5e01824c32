package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call leaveWorkspace sends. */
class LeaveWorkspaceArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField WORKSPACEID_FIELD = new TField("workspaceId", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String workspaceId;

    LeaveWorkspaceArgs(String authenticationToken, String workspaceId) {
        this.authenticationToken = authenticationToken;
        this.workspaceId = workspaceId;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (workspaceId != null) {
            out.writeFieldBegin(WORKSPACEID_FIELD);
            out.writeString(workspaceId);
        }
        out.writeByte(TType.STOP);
    }
}
