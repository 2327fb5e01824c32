// Stand-in for the service API's GcmRegistration (user store): the push registration id an account
// sends to the service. On the wire: field 1 gcmRegistrationId (string).
package rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class GcmRegistration implements TBase<GcmRegistration> {

    private static final TField FIELD_DESC = new TField("gcmRegistrationId", TType.STRING, (short) 1);

    private String gcmRegistrationId;

    public String getGcmRegistrationId() {
        return gcmRegistrationId;
    }

    public void setGcmRegistrationId(String gcmRegistrationId) {
        this.gcmRegistrationId = gcmRegistrationId;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                gcmRegistrationId = in.readString();
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (gcmRegistrationId != null) {
            out.writeFieldBegin(FIELD_DESC);
            out.writeString(gcmRegistrationId);
        }
        out.writeByte(TType.STOP);
    }
}
