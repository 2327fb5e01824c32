// Stand-in for the service API's GcmRegistrationResult (user store): the service's answer to a push
// registration, with the shared secret it may hand back. On the wire: field 1 sharedSecret (string).
package rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

public class GcmRegistrationResult implements TBase<GcmRegistrationResult> {

    private static final TField FIELD_DESC = new TField("sharedSecret", TType.STRING, (short) 1);

    private String sharedSecret;

    public boolean isSetSharedSecret() {
        return sharedSecret != null;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public void setSharedSecret(String sharedSecret) {
        this.sharedSecret = sharedSecret;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            if (field.id == 1 && field.type == TType.STRING) {
                sharedSecret = in.readString();
            } else {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (sharedSecret != null) {
            out.writeFieldBegin(FIELD_DESC);
            out.writeString(sharedSecret);
        }
        out.writeByte(TType.STOP);
    }
}
