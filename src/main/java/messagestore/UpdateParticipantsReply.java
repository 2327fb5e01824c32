package messagestore;

import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import edam.InvalidContactsException;

/** The reply that the call updateParticipants reads: its result (field 0) or one of its errors. */
class UpdateParticipantsReply {
    UpdateParticipantsResult success;
    EDAMUserException userException;
    EDAMSystemException systemException;
    EDAMNotFoundException notFoundException;
    InvalidContactsException invalidContactsException;

    /** Reads the reply struct: 0 the result, 1 user, 2 system, 3 not-found and 4 invalid-contacts error. */
    void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                success = new UpdateParticipantsResult();
                success.read(in);
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                userException = EdamErrors.readUserException(in);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                systemException = EdamErrors.readSystemException(in);
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                notFoundException = EdamErrors.readNotFoundException(in);
            } else if (field.id == 4 && field.type == TType.STRUCT) {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                invalidContactsException = new InvalidContactsException();
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
