package app.userclient;

import app.image.OpenIdCredential;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call associateOpenIDWithUser sends. */
class AssociateOpenIDWithUserArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField OPENIDCREDENTIAL_FIELD = new TField("openIDCredential", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final OpenIdCredential openIDCredential;

    AssociateOpenIDWithUserArgs(String authenticationToken, OpenIdCredential openIDCredential) {
        this.authenticationToken = authenticationToken;
        this.openIDCredential = openIDCredential;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (openIDCredential != null) {
            out.writeFieldBegin(OPENIDCREDENTIAL_FIELD);
            openIDCredential.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
