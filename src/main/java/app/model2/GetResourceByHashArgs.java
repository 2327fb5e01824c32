package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getResourceByHash sends. */
class GetResourceByHashArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEGUID_FIELD = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField CONTENTHASH_FIELD = new TField("contentHash", TType.STRING, (short) 3);
    private static final TField WITHDATA_FIELD = new TField("withData", TType.BOOL, (short) 4);
    private static final TField WITHRECOGNITION_FIELD = new TField("withRecognition", TType.BOOL, (short) 5);
    private static final TField WITHALTERNATEDATA_FIELD = new TField("withAlternateData", TType.BOOL, (short) 6);

    private final String authenticationToken;
    private final String noteGuid;
    private final byte[] contentHash;
    private final boolean withData;
    private final boolean withRecognition;
    private final boolean withAlternateData;

    GetResourceByHashArgs(String authenticationToken, String noteGuid, byte[] contentHash, boolean withData, boolean withRecognition, boolean withAlternateData) {
        this.authenticationToken = authenticationToken;
        this.noteGuid = noteGuid;
        this.contentHash = contentHash;
        this.withData = withData;
        this.withRecognition = withRecognition;
        this.withAlternateData = withAlternateData;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (noteGuid != null) {
            out.writeFieldBegin(NOTEGUID_FIELD);
            out.writeString(noteGuid);
        }
        if (contentHash != null) {
            out.writeFieldBegin(CONTENTHASH_FIELD);
            out.writeBinary(contentHash);
        }
        out.writeFieldBegin(WITHDATA_FIELD);
        out.writeBool(withData);
        out.writeFieldBegin(WITHRECOGNITION_FIELD);
        out.writeBool(withRecognition);
        out.writeFieldBegin(WITHALTERNATEDATA_FIELD);
        out.writeBool(withAlternateData);
        out.writeByte(TType.STOP);
    }
}
