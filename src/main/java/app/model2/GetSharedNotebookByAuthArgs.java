package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getSharedNotebookByAuth sends. */
class GetSharedNotebookByAuthArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);

    private final String authenticationToken;

    GetSharedNotebookByAuthArgs(String authenticationToken) {
        this.authenticationToken = authenticationToken;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeByte(TType.STOP);
    }
}
