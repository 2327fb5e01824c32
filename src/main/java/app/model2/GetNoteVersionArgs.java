package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getNoteVersion sends. */
class GetNoteVersionArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEGUID_FIELD = new TField("noteGuid", TType.STRING, (short) 2);
    private static final TField UPDATESEQUENCENUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 3);
    private static final TField WITHRESOURCESDATA_FIELD = new TField("withResourcesData", TType.BOOL, (short) 4);
    private static final TField WITHRESOURCESRECOGNITION_FIELD = new TField("withResourcesRecognition", TType.BOOL, (short) 5);
    private static final TField WITHRESOURCESALTERNATEDATA_FIELD = new TField("withResourcesAlternateData", TType.BOOL, (short) 6);

    private final String authenticationToken;
    private final String noteGuid;
    private final int updateSequenceNum;
    private final boolean withResourcesData;
    private final boolean withResourcesRecognition;
    private final boolean withResourcesAlternateData;

    GetNoteVersionArgs(String authenticationToken, String noteGuid, int updateSequenceNum, boolean withResourcesData, boolean withResourcesRecognition, boolean withResourcesAlternateData) {
        this.authenticationToken = authenticationToken;
        this.noteGuid = noteGuid;
        this.updateSequenceNum = updateSequenceNum;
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
        if (noteGuid != null) {
            out.writeFieldBegin(NOTEGUID_FIELD);
            out.writeString(noteGuid);
        }
        out.writeFieldBegin(UPDATESEQUENCENUM_FIELD);
        out.writeI32(updateSequenceNum);
        out.writeFieldBegin(WITHRESOURCESDATA_FIELD);
        out.writeBool(withResourcesData);
        out.writeFieldBegin(WITHRESOURCESRECOGNITION_FIELD);
        out.writeBool(withResourcesRecognition);
        out.writeFieldBegin(WITHRESOURCESALTERNATEDATA_FIELD);
        out.writeBool(withResourcesAlternateData);
        out.writeByte(TType.STOP);
    }
}
