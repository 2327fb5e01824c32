package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getNote sends. */
class GetNoteArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 2);
    private static final TField WITHCONTENT_FIELD = new TField("withContent", TType.BOOL, (short) 3);
    private static final TField WITHRESOURCESDATA_FIELD = new TField("withResourcesData", TType.BOOL, (short) 4);
    private static final TField WITHRESOURCESRECOGNITION_FIELD = new TField("withResourcesRecognition", TType.BOOL, (short) 5);
    private static final TField WITHRESOURCESALTERNATEDATA_FIELD = new TField("withResourcesAlternateData", TType.BOOL, (short) 6);

    private final String authenticationToken;
    private final String guid;
    private final boolean withContent;
    private final boolean withResourcesData;
    private final boolean withResourcesRecognition;
    private final boolean withResourcesAlternateData;

    GetNoteArgs(String authenticationToken, String guid, boolean withContent, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) {
        this.authenticationToken = authenticationToken;
        this.guid = guid;
        this.withContent = withContent;
        this.withResourcesData = withResourcesData;
        this.withResourcesRecognition = withResourcesRecognition;
        this.withResourcesAlternateData = withResourcesAlternateData;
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
        out.writeFieldBegin(WITHCONTENT_FIELD);
        out.writeBool(withContent);
        out.writeFieldBegin(WITHRESOURCESDATA_FIELD);
        out.writeBool(withResourcesData);
        out.writeFieldBegin(WITHRESOURCESRECOGNITION_FIELD);
        out.writeBool(withResourcesRecognition);
        out.writeFieldBegin(WITHRESOURCESALTERNATEDATA_FIELD);
        out.writeBool(withResourcesAlternateData);
        out.writeByte(TType.STOP);
    }
}
