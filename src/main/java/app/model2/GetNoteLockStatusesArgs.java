package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** The arguments that the call getNoteLockStatuses sends. */
class GetNoteLockStatusesArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField NOTEGUIDS_FIELD = new TField("noteGuids", TType.LIST, (short) 2);

    private final String authenticationToken;
    private final List<String> noteGuids;

    GetNoteLockStatusesArgs(String authenticationToken, List<String> noteGuids) {
        this.authenticationToken = authenticationToken;
        this.noteGuids = noteGuids;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (noteGuids != null) {
            out.writeFieldBegin(NOTEGUIDS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(noteGuids.size());
            for (String e0 : noteGuids) {
                out.writeString(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
