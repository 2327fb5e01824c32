package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import notestore.ShareNoteRequest;

/** The arguments that the call createOrUpdateSharedNotes sends. */
class CreateOrUpdateSharedNotesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SHARENOTEREQUEST_FIELD = new TField("shareNoteRequest", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final ShareNoteRequest shareNoteRequest;

    CreateOrUpdateSharedNotesArgs(String authenticationToken, ShareNoteRequest shareNoteRequest) {
        this.authenticationToken = authenticationToken;
        this.shareNoteRequest = shareNoteRequest;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (shareNoteRequest != null) {
            out.writeFieldBegin(SHARENOTEREQUEST_FIELD);
            shareNoteRequest.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
