package app.auth.rpc;

import app.image.OpenIdCredential;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A sign-in request: the app's key and secret, the device, what the app can handle, and the
 * single-sign-on token or third-party credential.
 */
public class AuthRequest implements TBase<AuthRequest> {

    private static final TField CONSUMER_KEY_FIELD = new TField("consumerKey", TType.STRING, (short) 1);
    private static final TField CONSUMER_SECRET_FIELD = new TField("consumerSecret", TType.STRING, (short) 2);
    private static final TField DEVICE_IDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 3);
    private static final TField DEVICE_DESCRIPTION_FIELD = new TField("deviceDescription", TType.STRING, (short) 4);
    private static final TField SUPPORTS_TWO_FACTOR_FIELD = new TField("supportsTwoFactor", TType.BOOL, (short) 5);
    private static final TField SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD = new TField("supportsBusinessOnlyAccounts", TType.BOOL, (short) 6);
    private static final TField SSO_LOGIN_TOKEN_FIELD = new TField("ssoLoginToken", TType.STRING, (short) 7);
    private static final TField OPEN_ID_CREDENTIAL_FIELD = new TField("openIdCredential", TType.STRUCT, (short) 8);
    private static final TField USERNAME_OR_EMAIL_FIELD = new TField("usernameOrEmail", TType.STRING, (short) 9);
    private static final TField PASSWORD_FIELD = new TField("password", TType.STRING, (short) 10);

    private String consumerKey;
    private String consumerSecret;
    private String deviceIdentifier;
    private String deviceDescription;
    private boolean supportsTwoFactor;
    private boolean supportsTwoFactorIsSet;
    private boolean supportsBusinessOnlyAccounts;
    private boolean supportsBusinessOnlyAccountsIsSet;
    private String ssoLoginToken;
    private OpenIdCredential openIdCredential;
    private String usernameOrEmail;
    private String password;

    public void setUsernameOrEmail(String usernameOrEmail) {
        this.usernameOrEmail = usernameOrEmail;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setDeviceIdentifier(String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceDescription(String deviceDescription) {
        this.deviceDescription = deviceDescription;
    }

    public void setSupportsTwoFactor(boolean supportsTwoFactor) {
        this.supportsTwoFactor = supportsTwoFactor;
        supportsTwoFactorIsSet = true;
    }

    public void setSupportsBusinessOnlyAccounts(boolean supportsBusinessOnlyAccounts) {
        this.supportsBusinessOnlyAccounts = supportsBusinessOnlyAccounts;
        supportsBusinessOnlyAccountsIsSet = true;
    }

    public void setSsoLoginToken(String ssoLoginToken) {
        this.ssoLoginToken = ssoLoginToken;
    }

    public void setOpenIdCredential(OpenIdCredential openIdCredential) {
        this.openIdCredential = openIdCredential;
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
                        consumerKey = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        consumerSecret = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        deviceIdentifier = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        deviceDescription = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.BOOL) {
                        supportsTwoFactor = in.readBool();
                        supportsTwoFactorIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.BOOL) {
                        supportsBusinessOnlyAccounts = in.readBool();
                        supportsBusinessOnlyAccountsIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        ssoLoginToken = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRUCT) {
                        OpenIdCredential s0 = new OpenIdCredential();
                        s0.read(in);
                        openIdCredential = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRING) {
                        usernameOrEmail = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRING) {
                        password = in.readString();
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
        if (consumerKey != null) {
            out.writeFieldBegin(CONSUMER_KEY_FIELD);
            out.writeString(consumerKey);
        }
        if (consumerSecret != null) {
            out.writeFieldBegin(CONSUMER_SECRET_FIELD);
            out.writeString(consumerSecret);
        }
        if (deviceIdentifier != null) {
            out.writeFieldBegin(DEVICE_IDENTIFIER_FIELD);
            out.writeString(deviceIdentifier);
        }
        if (deviceDescription != null) {
            out.writeFieldBegin(DEVICE_DESCRIPTION_FIELD);
            out.writeString(deviceDescription);
        }
        if (supportsTwoFactorIsSet) {
            out.writeFieldBegin(SUPPORTS_TWO_FACTOR_FIELD);
            out.writeBool(supportsTwoFactor);
        }
        if (supportsBusinessOnlyAccountsIsSet) {
            out.writeFieldBegin(SUPPORTS_BUSINESS_ONLY_ACCOUNTS_FIELD);
            out.writeBool(supportsBusinessOnlyAccounts);
        }
        if (ssoLoginToken != null) {
            out.writeFieldBegin(SSO_LOGIN_TOKEN_FIELD);
            out.writeString(ssoLoginToken);
        }
        if (openIdCredential != null) {
            out.writeFieldBegin(OPEN_ID_CREDENTIAL_FIELD);
            openIdCredential.write(out);
        }
        if (usernameOrEmail != null) {
            out.writeFieldBegin(USERNAME_OR_EMAIL_FIELD);
            out.writeString(usernameOrEmail);
        }
        if (password != null) {
            out.writeFieldBegin(PASSWORD_FIELD);
            out.writeString(password);
        }
        out.writeByte(TType.STOP);
    }
}
