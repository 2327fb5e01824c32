package app.model2;

import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import edam.EDAMSystemException;
import edam.EDAMUserException;

/** The reply that the call updateUserSetting reads. */
class UpdateUserSettingResult {
    EDAMSystemException systemException;
    EDAMUserException userException;

    /** Reads the reply struct: 1 user and 2 system error; other fields are skipped. */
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
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
