package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getNoteApplicationDataEntry sends. */
class GetNoteApplicationDataEntryArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 2);
    private static final TField KEY_FIELD = new TField("key", TType.STRING, (short) 3);

    private final String authenticationToken;
    private final String guid;
    private final String key;

    GetNoteApplicationDataEntryArgs(String authenticationToken, String guid, String key) {
        this.authenticationToken = authenticationToken;
        this.guid = guid;
        this.key = key;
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
        if (key != null) {
            out.writeFieldBegin(KEY_FIELD);
            out.writeString(key);
        }
        out.writeByte(TType.STOP);
    }
}
