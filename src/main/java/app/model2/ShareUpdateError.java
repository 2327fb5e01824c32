package app.model2;

import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import edam.EDAMNotFoundException;
import edam.EDAMUserException;

/**
 * Why one change of a sharing request failed: the shared item was not found, or the change was not
 * allowed (a user error).
 */
public class ShareUpdateError implements TBase<ShareUpdateError> {
    private static final TField USER_EXCEPTION_FIELD = new TField("userException", TType.STRUCT, (short) 1);
    private static final TField NOT_FOUND_EXCEPTION_FIELD = new TField("notFoundException", TType.STRUCT, (short) 2);

    private EDAMNotFoundException notFoundException;
    private EDAMUserException userException;

    public EDAMNotFoundException getNotFoundException() {
        return notFoundException;
    }

    public void setNotFoundException(EDAMNotFoundException notFoundException) {
        this.notFoundException = notFoundException;
    }

    public boolean isSetNotFoundException() {
        return notFoundException != null;
    }

    public EDAMUserException getUserException() {
        return userException;
    }

    public void setUserException(EDAMUserException userException) {
        this.userException = userException;
    }

    public boolean isSetUserException() {
        return userException != null;
    }

    /** On the wire: field 1 the user error, field 2 the not-found error, each a struct. */
    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRUCT) {
                userException = EdamErrors.readUserException(in);
            } else if (field.id == 2 && field.type == TType.STRUCT) {
                notFoundException = EdamErrors.readNotFoundException(in);
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (userException != null) {
            out.writeFieldBegin(USER_EXCEPTION_FIELD);
            EdamErrors.writeUserException(out, userException);
        }
        if (notFoundException != null) {
            out.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD);
            EdamErrors.writeNotFoundException(out, notFoundException);
        }
        out.writeByte(TType.STOP);
    }
}
