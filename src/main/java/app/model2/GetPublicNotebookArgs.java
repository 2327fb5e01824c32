package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getPublicNotebook sends. */
class GetPublicNotebookArgs {
    private static final TField USERID_FIELD = new TField("userId", TType.I32, (short) 1);
    private static final TField PUBLICURI_FIELD = new TField("publicUri", TType.STRING, (short) 2);

    private final int userId;
    private final String publicUri;

    GetPublicNotebookArgs(int userId, String publicUri) {
        this.userId = userId;
        this.publicUri = publicUri;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        out.writeFieldBegin(USERID_FIELD);
        out.writeI32(userId);
        if (publicUri != null) {
            out.writeFieldBegin(PUBLICURI_FIELD);
            out.writeString(publicUri);
        }
        out.writeByte(TType.STOP);
    }
}
