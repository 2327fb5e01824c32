package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getUser sends. */
class GetUserArgs {
    private static final TField AUTHTOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);

    private final String authToken;

    GetUserArgs(String authToken) {
        this.authToken = authToken;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authToken != null) {
            out.writeFieldBegin(AUTHTOKEN_FIELD);
            out.writeString(authToken);
        }
        out.writeByte(TType.STOP);
    }
}
