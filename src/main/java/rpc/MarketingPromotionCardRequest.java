package rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import model.LocationConfigType;

/**
 * A request for the marketing cards of a user, device and app version at one place in the app.
 */
public class MarketingPromotionCardRequest implements TBase<MarketingPromotionCardRequest> {

    private static final TField AUTH_TOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 2);
    private static final TField USER_AGENT_FIELD = new TField("userAgent", TType.STRING, (short) 3);
    private static final TField VERSION_FIELD = new TField("version", TType.STRING, (short) 4);
    private static final TField LOCATION_CONFIG_TYPE_FIELD = new TField("locationConfigType", TType.I32, (short) 5);

    private String authToken;
    private String deviceIdentifier;
    private String userAgent;
    private String version;
    private LocationConfigType locationConfigType;

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setLocationConfigType(LocationConfigType locationConfigType) {
        this.locationConfigType = locationConfigType;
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
                        authToken = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        deviceIdentifier = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        userAgent = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        version = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        locationConfigType = LocationConfigType.findByValue(in.readI32());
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
        if (authToken != null) {
            out.writeFieldBegin(AUTH_TOKEN_FIELD);
            out.writeString(authToken);
        }
        if (deviceIdentifier != null) {
            out.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            out.writeString(deviceIdentifier);
        }
        if (userAgent != null) {
            out.writeFieldBegin(USER_AGENT_FIELD);
            out.writeString(userAgent);
        }
        if (version != null) {
            out.writeFieldBegin(VERSION_FIELD);
            out.writeString(version);
        }
        if (locationConfigType != null) {
            out.writeFieldBegin(LOCATION_CONFIG_TYPE_FIELD);
            out.writeI32(locationConfigType.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
