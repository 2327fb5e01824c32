package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getNotebookShares sends. */
class GetNotebookSharesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String notebookGuid;

    GetNotebookSharesArgs(String authenticationToken, String notebookGuid) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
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
        out.writeByte(TType.STOP);
    }
}
