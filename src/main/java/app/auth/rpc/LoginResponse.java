package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The answer to a login-info request: how the sign-in may go on and what was found for the identifier.
 */
public class LoginResponse implements TBase<LoginResponse> {

    private static final TField LOGIN_STATUS_FIELD = new TField("loginStatus", TType.I32, (short) 1);
    private static final TField IDENTITY_INFO_FIELD = new TField("identityInfo", TType.STRUCT, (short) 2);

    private LoginStatus loginStatus;
    private IdentityInfo identityInfo;

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    public IdentityInfo getIdentityInfo() {
        return identityInfo;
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
                    if (field.type == TType.I32) {
                        loginStatus = LoginStatus.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRUCT) {
                        IdentityInfo s0 = new IdentityInfo();
                        s0.read(in);
                        identityInfo = s0;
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
        if (loginStatus != null) {
            out.writeFieldBegin(LOGIN_STATUS_FIELD);
            out.writeI32(loginStatus.getValue());
        }
        if (identityInfo != null) {
            out.writeFieldBegin(IDENTITY_INFO_FIELD);
            identityInfo.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
