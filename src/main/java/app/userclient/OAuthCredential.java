package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A third-party access token the service keeps for the user: the service it is for, the token and when
 * it expires.
 */
public class OAuthCredential implements TBase<OAuthCredential> {

    private static final TField SERVICE_ID_FIELD = new TField("serviceId", TType.I16, (short) 1);
    private static final TField O_AUTH_TOKEN_FIELD = new TField("oAuthToken", TType.STRING, (short) 2);
    private static final TField EXPIRES_FIELD = new TField("expires", TType.I64, (short) 3);
    private static final TField SCOPE_FIELD = new TField("scope", TType.STRING, (short) 4);

    private short serviceId;
    private boolean serviceIdIsSet;
    private String oAuthToken;
    private long expires;
    private boolean expiresIsSet;
    private String scope;

    public short getServiceId() {
        return serviceId;
    }

    public void setServiceId(short serviceId) {
        this.serviceId = serviceId;
        serviceIdIsSet = true;
    }

    public String getOAuthToken() {
        return oAuthToken;
    }

    public long getExpires() {
        return expires;
    }

    public String getScope() {
        return scope;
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
                    if (field.type == TType.I16) {
                        serviceId = in.readI16();
                        serviceIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        oAuthToken = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        expires = in.readI64();
                        expiresIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        scope = in.readString();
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
        if (serviceIdIsSet) {
            out.writeFieldBegin(SERVICE_ID_FIELD);
            out.writeI16(serviceId);
        }
        if (oAuthToken != null) {
            out.writeFieldBegin(O_AUTH_TOKEN_FIELD);
            out.writeString(oAuthToken);
        }
        if (expiresIsSet) {
            out.writeFieldBegin(EXPIRES_FIELD);
            out.writeI64(expires);
        }
        if (scope != null) {
            out.writeFieldBegin(SCOPE_FIELD);
            out.writeString(scope);
        }
        out.writeByte(TType.STOP);
    }
}
