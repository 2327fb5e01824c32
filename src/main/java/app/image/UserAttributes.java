package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Attributes of a user that the app reads: when the e-mail address was last confirmed.
 */
public class UserAttributes implements TBase<UserAttributes> {

    private static final TField EMAIL_ADDRESS_LAST_CONFIRMED_FIELD = new TField("emailAddressLastConfirmed", TType.I64, (short) 1);

    private long emailAddressLastConfirmed;
    private boolean emailAddressLastConfirmedIsSet;

    public long getEmailAddressLastConfirmed() {
        return emailAddressLastConfirmed;
    }

    public boolean isSetEmailAddressLastConfirmed() {
        return emailAddressLastConfirmedIsSet;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == TType.I64) {
                        emailAddressLastConfirmed = in.readI64();
                        emailAddressLastConfirmedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (emailAddressLastConfirmedIsSet) {
            out.writeFieldBegin(EMAIL_ADDRESS_LAST_CONFIRMED_FIELD);
            out.writeI64(emailAddressLastConfirmed);
        }
        out.writeByte(TType.STOP);
    }
}
