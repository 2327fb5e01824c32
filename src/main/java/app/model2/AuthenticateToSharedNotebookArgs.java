package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call authenticateToSharedNotebook sends. */
class AuthenticateToSharedNotebookArgs {
    private static final TField SHAREKEYORGLOBALID_FIELD = new TField("shareKeyOrGlobalId", TType.STRING, (short) 1);
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 2);

    private final String shareKeyOrGlobalId;
    private final String authenticationToken;

    AuthenticateToSharedNotebookArgs(String shareKeyOrGlobalId, String authenticationToken) {
        this.shareKeyOrGlobalId = shareKeyOrGlobalId;
        this.authenticationToken = authenticationToken;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (shareKeyOrGlobalId != null) {
            out.writeFieldBegin(SHAREKEYORGLOBALID_FIELD);
            out.writeString(shareKeyOrGlobalId);
        }
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeByte(TType.STOP);
    }
}
