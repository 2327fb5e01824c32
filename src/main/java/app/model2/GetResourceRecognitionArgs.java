package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getResourceRecognition sends. */
class GetResourceRecognitionArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String guid;

    GetResourceRecognitionArgs(String authenticationToken, String guid) {
        this.authenticationToken = authenticationToken;
        this.guid = guid;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (guid != null) {
            out.writeFieldBegin(GUID_FIELD);
            out.writeString(guid);
        }
        out.writeByte(TType.STOP);
    }
}
