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

/** The reply that the call renameMessageThread reads: the call returns nothing, so only its errors. */
class RenameMessageThreadResult {
    EDAMNotFoundException notFoundException;
    EDAMSystemException systemException;
    EDAMUserException userException;

    /** Reads the reply struct: 1 user, 2 system and 3 not-found error; other fields are skipped. */
    void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                userException = EdamErrors.readUserException(in);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                systemException = EdamErrors.readSystemException(in);
            } else if (field.id == 3 && field.type == TType.STRUCT) {
                notFoundException = EdamErrors.readNotFoundException(in);
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
