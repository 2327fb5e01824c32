package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setRelatedContentSourceActivated sends. */
class SetRelatedContentSourceActivatedArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SOURCENAME_FIELD = new TField("sourceName", TType.STRING, (short) 2);
    private static final TField ACTIVATED_FIELD = new TField("activated", TType.BOOL, (short) 3);

    private final String authenticationToken;
    private final String sourceName;
    private final boolean activated;

    SetRelatedContentSourceActivatedArgs(String authenticationToken, String sourceName, boolean activated) {
        this.authenticationToken = authenticationToken;
        this.sourceName = sourceName;
        this.activated = activated;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (sourceName != null) {
            out.writeFieldBegin(SOURCENAME_FIELD);
            out.writeString(sourceName);
        }
        out.writeFieldBegin(ACTIVATED_FIELD);
        out.writeBool(activated);
        out.writeByte(TType.STOP);
    }
}
