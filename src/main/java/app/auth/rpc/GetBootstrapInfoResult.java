package app.auth.rpc;

import com.evernote.android.edam.EdamErrors;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/** The reply that the call getBootstrapInfo reads. */
class GetBootstrapInfoResult {
    ActivityEvent success;

    /** Reads the reply struct: 0 success, 1 user, 2 system and 3 not-found error; other fields are skipped. */
    void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 0 && field.type == TType.STRUCT) {
                ActivityEvent s0 = new ActivityEvent();
                s0.read(in);
                success = s0;
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }
}
