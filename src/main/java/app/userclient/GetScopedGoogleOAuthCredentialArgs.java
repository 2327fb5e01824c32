package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getScopedGoogleOAuthCredential sends. */
class GetScopedGoogleOAuthCredentialArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SCOPE_FIELD = new TField("scope", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String scope;

    GetScopedGoogleOAuthCredentialArgs(String authenticationToken, String scope) {
        this.authenticationToken = authenticationToken;
        this.scope = scope;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (scope != null) {
            out.writeFieldBegin(SCOPE_FIELD);
            out.writeString(scope);
        }
        out.writeByte(TType.STOP);
    }
}
