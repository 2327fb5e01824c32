package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setNotebookPublished sends. */
class SetNotebookPublishedArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEBOOKGUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 2);
    private static final TField PUBLISHED_FIELD = new TField("published", TType.BOOL, (short) 3);

    private final String authenticationToken;
    private final String notebookGuid;
    private final boolean published;

    SetNotebookPublishedArgs(String authenticationToken, String notebookGuid, boolean published) {
        this.authenticationToken = authenticationToken;
        this.notebookGuid = notebookGuid;
        this.published = published;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOKGUID_FIELD);
            out.writeString(notebookGuid);
        }
        out.writeFieldBegin(PUBLISHED_FIELD);
        out.writeBool(published);
        out.writeByte(TType.STOP);
    }
}
