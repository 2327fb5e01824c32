package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A credential of a third-party sign-in that the user store links to an account.
 */
public class OpenIdCredential implements TBase<OpenIdCredential> {

    private static final TField TOKEN_PAYLOAD_FIELD = new TField("tokenPayload", TType.STRING, (short) 1);
    private static final TField SERVICE_PROVIDER_FIELD = new TField("serviceProvider", TType.I32, (short) 2);

    private String tokenPayload;
    private int serviceProvider;
    private boolean serviceProviderIsSet;

    public String getTokenPayload() {
        return tokenPayload;
    }

    public void setTokenPayload(String tokenPayload) {
        this.tokenPayload = tokenPayload;
    }

    public OpenIdCredential() {
    }

    public OpenIdCredential(String tokenPayload, auth.AuthProvider serviceProvider) {
        this.tokenPayload = tokenPayload;
        setServiceProvider(serviceProvider.getValue());
    }

    public int getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(int serviceProvider) {
        this.serviceProvider = serviceProvider;
        serviceProviderIsSet = true;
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
                        tokenPayload = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        serviceProvider = in.readI32();
                        serviceProviderIsSet = true;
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
        if (tokenPayload != null) {
            out.writeFieldBegin(TOKEN_PAYLOAD_FIELD);
            out.writeString(tokenPayload);
        }
        if (serviceProviderIsSet) {
            out.writeFieldBegin(SERVICE_PROVIDER_FIELD);
            out.writeI32(serviceProvider);
        }
        out.writeByte(TType.STOP);
    }
}
