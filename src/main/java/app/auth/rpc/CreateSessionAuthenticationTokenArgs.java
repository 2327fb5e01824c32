package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call createSessionAuthenticationToken sends. */
class CreateSessionAuthenticationTokenArgs {
    private static final TField SOURCEAUTHENTICATIONTOKEN_FIELD = new TField("sourceAuthenticationToken", TType.STRING, (short) 1);

    private final String sourceAuthenticationToken;

    CreateSessionAuthenticationTokenArgs(String sourceAuthenticationToken) {
        this.sourceAuthenticationToken = sourceAuthenticationToken;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (sourceAuthenticationToken != null) {
            out.writeFieldBegin(SOURCEAUTHENTICATIONTOKEN_FIELD);
            out.writeString(sourceAuthenticationToken);
        }
        out.writeByte(TType.STOP);
    }
}
