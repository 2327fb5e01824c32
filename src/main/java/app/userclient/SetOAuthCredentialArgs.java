package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setOAuthCredential sends. */
class SetOAuthCredentialArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField OAUTHCREDENTIAL_FIELD = new TField("oauthCredential", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final OAuthCredential oauthCredential;

    SetOAuthCredentialArgs(String authenticationToken, OAuthCredential oauthCredential) {
        this.authenticationToken = authenticationToken;
        this.oauthCredential = oauthCredential;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (oauthCredential != null) {
            out.writeFieldBegin(OAUTHCREDENTIAL_FIELD);
            oauthCredential.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
