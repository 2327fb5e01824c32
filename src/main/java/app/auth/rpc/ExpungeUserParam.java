package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A request to delete a user: who (identity and its type) and the one-time code that confirms it.
 */
public class ExpungeUserParam implements TBase<ExpungeUserParam> {

    private static final TField IDENTITY_FIELD = new TField("identity", TType.STRING, (short) 1);
    private static final TField IDENTITY_TYPE_FIELD = new TField("identityType", TType.STRING, (short) 2);
    private static final TField OTP_PARAM_FIELD = new TField("otpParam", TType.STRUCT, (short) 3);

    private String identity;
    private String identityType;
    private OtpParam otpParam;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getIdentityType() {
        return identityType;
    }

    public void setIdentityType(String identityType) {
        this.identityType = identityType;
    }

    public OtpParam getOtpParam() {
        return otpParam;
    }

    public void setOtpParam(OtpParam otpParam) {
        this.otpParam = otpParam;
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
                        identity = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        identityType = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRUCT) {
                        OtpParam s0 = new OtpParam();
                        s0.read(in);
                        otpParam = s0;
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
        if (identity != null) {
            out.writeFieldBegin(IDENTITY_FIELD);
            out.writeString(identity);
        }
        if (identityType != null) {
            out.writeFieldBegin(IDENTITY_TYPE_FIELD);
            out.writeString(identityType);
        }
        if (otpParam != null) {
            out.writeFieldBegin(OTP_PARAM_FIELD);
            otpParam.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
