package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call expungeUser sends. */
class ExpungeUserArgs {
    private static final TField AUTHTOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);
    private static final TField PARAM_FIELD = new TField("param", TType.STRUCT, (short) 2);

    private final String authToken;
    private final ExpungeUserParam param;

    ExpungeUserArgs(String authToken, ExpungeUserParam param) {
        this.authToken = authToken;
        this.param = param;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authToken != null) {
            out.writeFieldBegin(AUTHTOKEN_FIELD);
            out.writeString(authToken);
        }
        if (param != null) {
            out.writeFieldBegin(PARAM_FIELD);
            param.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
