package app.auth.rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The one-time code of a verification: the session it was sent in and the code typed.
 */
public class OtpParam implements TBase<OtpParam> {

    private static final TField SESSION_ID_FIELD = new TField("sessionId", TType.STRING, (short) 1);
    private static final TField CODE_FIELD = new TField("code", TType.STRING, (short) 2);

    private String sessionId = "";
    private String code;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
                        sessionId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        code = in.readString();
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
        if (sessionId != null) {
            out.writeFieldBegin(SESSION_ID_FIELD);
            out.writeString(sessionId);
        }
        if (code != null) {
            out.writeFieldBegin(CODE_FIELD);
            out.writeString(code);
        }
        out.writeByte(TType.STOP);
    }
}
