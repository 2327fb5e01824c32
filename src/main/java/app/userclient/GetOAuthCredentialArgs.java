package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getOAuthCredential sends. */
class GetOAuthCredentialArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField CREDENTIALID_FIELD = new TField("credentialId", TType.I16, (short) 2);

    private final String authenticationToken;
    private final short credentialId;

    GetOAuthCredentialArgs(String authenticationToken, short credentialId) {
        this.authenticationToken = authenticationToken;
        this.credentialId = credentialId;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeFieldBegin(CREDENTIALID_FIELD);
        out.writeI16(credentialId);
        out.writeByte(TType.STOP);
    }
}
