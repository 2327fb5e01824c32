package app.model2;

import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import java.util.ArrayList;
import java.util.List;
import notestore.NoteVersionId;

/** The reply that the call listNoteVersions reads. */
class ListNoteVersionsResult {
    List<NoteVersionId> success;
    EDAMNotFoundException notFoundException;
    EDAMSystemException systemException;
    EDAMUserException userException;

    /** Reads the reply struct: 0 success, 1 user, 2 system and 3 not-found error; other fields are skipped. */
    void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0 && field.type == TType.LIST) {
                int n0 = in.readListBegin().size;
                List<NoteVersionId> c0 = new ArrayList<>(n0);
                for (int i0 = 0; i0 < n0; i0++) {
                    NoteVersionId s1 = new NoteVersionId();
                    s1.read(in);
                    c0.add(s1);
                }
                success = c0;
            } else if (field.id == 1 && field.type == TType.STRUCT) {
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
