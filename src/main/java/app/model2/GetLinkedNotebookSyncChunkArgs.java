package app.model2;

import app.image.LinkedNotebook;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getLinkedNotebookSyncChunk sends. */
class GetLinkedNotebookSyncChunkArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField LINKEDNOTEBOOK_FIELD = new TField("linkedNotebook", TType.STRUCT, (short) 2);
    private static final TField AFTERUSN_FIELD = new TField("afterUSN", TType.I32, (short) 3);
    private static final TField MAXENTRIES_FIELD = new TField("maxEntries", TType.I32, (short) 4);
    private static final TField FULLSYNCONLY_FIELD = new TField("fullSyncOnly", TType.BOOL, (short) 5);

    private final String authenticationToken;
    private final LinkedNotebook linkedNotebook;
    private final int afterUSN;
    private final int maxEntries;
    private final boolean fullSyncOnly;

    GetLinkedNotebookSyncChunkArgs(String authenticationToken, LinkedNotebook linkedNotebook, int afterUSN, int maxEntries, boolean fullSyncOnly) {
        this.authenticationToken = authenticationToken;
        this.linkedNotebook = linkedNotebook;
        this.afterUSN = afterUSN;
        this.maxEntries = maxEntries;
        this.fullSyncOnly = fullSyncOnly;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (linkedNotebook != null) {
            out.writeFieldBegin(LINKEDNOTEBOOK_FIELD);
            linkedNotebook.write(out);
        }
        out.writeFieldBegin(AFTERUSN_FIELD);
        out.writeI32(afterUSN);
        out.writeFieldBegin(MAXENTRIES_FIELD);
        out.writeI32(maxEntries);
        out.writeFieldBegin(FULLSYNCONLY_FIELD);
        out.writeBool(fullSyncOnly);
        out.writeByte(TType.STOP);
    }
}
