package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A request for how a sign-in with this user name or e-mail may go on.
 */
public class LoginInfoRequest implements TBase<LoginInfoRequest> {

    private static final TField USERNAME_OR_EMAIL_FIELD = new TField("usernameOrEmail", TType.STRING, (short) 1);

    private String usernameOrEmail;

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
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
                    if (field.type == TType.STRING) {
                        usernameOrEmail = in.readString();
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
        if (usernameOrEmail != null) {
            out.writeFieldBegin(USERNAME_OR_EMAIL_FIELD);
            out.writeString(usernameOrEmail);
        }
        out.writeByte(TType.STOP);
    }
}
