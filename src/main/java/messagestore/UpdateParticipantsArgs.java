package messagestore;

import app.image.Contact2;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

import java.util.List;

/** The arguments that the call updateParticipants sends. */
class UpdateParticipantsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField THREADID_FIELD = new TField("threadId", TType.I64, (short) 2);
    private static final TField PARTICIPANTSTOADD_FIELD = new TField("participantsToAdd", TType.LIST, (short) 3);
    private static final TField PARTICIPANTSTOREMOVE_FIELD = new TField("participantsToRemove", TType.LIST, (short) 4);

    private final String authenticationToken;
    private final long threadId;
    private final List<Contact2> participantsToAdd;
    private final List<Long> participantsToRemove;

    UpdateParticipantsArgs(String authenticationToken, long threadId, List<Contact2> participantsToAdd,
                           List<Long> participantsToRemove) {
        this.authenticationToken = authenticationToken;
        this.threadId = threadId;
        this.participantsToAdd = participantsToAdd;
        this.participantsToRemove = participantsToRemove;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. Lists: element type, then size. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeFieldBegin(THREADID_FIELD);
        out.writeI64(threadId);
        if (participantsToAdd != null) {
            out.writeFieldBegin(PARTICIPANTSTOADD_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(participantsToAdd.size());
            for (Contact2 contact : participantsToAdd) {
                contact.write(out);
            }
        }
        if (participantsToRemove != null) {
            out.writeFieldBegin(PARTICIPANTSTOREMOVE_FIELD);
            out.writeByte(TType.I64);
            out.writeI32(participantsToRemove.size());
            for (Long id : participantsToRemove) {
                out.writeI64(id);
            }
        }
        out.writeByte(TType.STOP);
    }
}
