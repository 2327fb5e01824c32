package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call manageNoteShares sends. */
class ManageNoteSharesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField PARAMETERS_FIELD = new TField("parameters", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final ShareUpdateRequest parameters;

    ManageNoteSharesArgs(String authenticationToken, ShareUpdateRequest parameters) {
        this.authenticationToken = authenticationToken;
        this.parameters = parameters;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (parameters != null) {
            out.writeFieldBegin(PARAMETERS_FIELD);
            parameters.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
