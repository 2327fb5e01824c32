package app.model2;

import app.image.Notebook;
import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;

/** The reply that the call getPublicNotebook reads. */
class GetPublicNotebookResult {
    Notebook success;
    EDAMNotFoundException notFoundException;
    EDAMSystemException systemException;

    /** Reads the reply struct: 0 success, 1 system and 2 not-found error; other fields are skipped. */
    void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                Notebook s0 = new Notebook();
                s0.read(in);
                success = s0;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
                systemException = EdamErrors.readSystemException(in);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                notFoundException = EdamErrors.readNotFoundException(in);
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
