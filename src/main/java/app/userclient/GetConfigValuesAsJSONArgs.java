package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getConfigValuesAsJSON sends. */
class GetConfigValuesAsJSONArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField CONFIGSET_FIELD = new TField("configSet", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final ConfigKeys configSet;

    GetConfigValuesAsJSONArgs(String authenticationToken, ConfigKeys configSet) {
        this.authenticationToken = authenticationToken;
        this.configSet = configSet;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (configSet != null) {
            out.writeFieldBegin(CONFIGSET_FIELD);
            configSet.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
