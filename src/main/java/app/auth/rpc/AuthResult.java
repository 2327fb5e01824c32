package app.auth.rpc;

import app.image.User;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The answer to a sign-in: the token and when it expires, the user and its public info, the service
 * addresses and whether a second factor is needed.
 */
public class AuthResult implements TBase<AuthResult> {

    private static final TField CURRENT_TIME_FIELD = new TField("currentTime", TType.I64, (short) 1);
    private static final TField AUTHENTICATION_TOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 2);
    private static final TField EXPIRATION_FIELD = new TField("expiration", TType.I64, (short) 3);
    private static final TField USER_FIELD = new TField("user", TType.STRUCT, (short) 4);
    private static final TField PUBLIC_USER_INFO_FIELD = new TField("publicUserInfo", TType.STRUCT, (short) 5);
    private static final TField NOTE_STORE_URL_FIELD = new TField("noteStoreUrl", TType.STRING, (short) 6);
    private static final TField WEB_API_URL_PREFIX_FIELD = new TField("webApiUrlPrefix", TType.STRING, (short) 7);
    private static final TField SECOND_FACTOR_REQUIRED_FIELD = new TField("secondFactorRequired", TType.BOOL, (short) 8);
    private static final TField SECOND_FACTOR_DELIVERY_HINT_FIELD = new TField("secondFactorDeliveryHint", TType.STRING, (short) 9);
    private static final TField URLS_FIELD = new TField("urls", TType.STRUCT, (short) 10);

    private long currentTime;
    private boolean currentTimeIsSet;
    private String authenticationToken;
    private long expiration;
    private boolean expirationIsSet;
    private User user;
    private PublicUserInfo publicUserInfo;
    private String noteStoreUrl;
    private String webApiUrlPrefix;
    private boolean secondFactorRequired;
    private boolean secondFactorRequiredIsSet;
    private String secondFactorDeliveryHint;
    private UserUrls urls;

    public long getCurrentTime() {
        return currentTime;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public long getExpiration() {
        return expiration;
    }

    public User getUser() {
        return user;
    }

    public PublicUserInfo getPublicUserInfo() {
        return publicUserInfo;
    }

    public String getNoteStoreUrl() {
        return noteStoreUrl;
    }

    public String getWebApiUrlPrefix() {
        return webApiUrlPrefix;
    }

    public boolean isSecondFactorRequired() {
        return secondFactorRequired;
    }

    public String getSecondFactorDeliveryHint() {
        return secondFactorDeliveryHint;
    }

    public void setSecondFactorRequired(boolean secondFactorRequired) {
        this.secondFactorRequired = secondFactorRequired;
        secondFactorRequiredIsSet = true;
    }

    public void setSecondFactorDeliveryHint(String secondFactorDeliveryHint) {
        this.secondFactorDeliveryHint = secondFactorDeliveryHint;
    }

    public UserUrls getUrls() {
        return urls;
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
                        currentTime = in.readI64();
                        currentTimeIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        authenticationToken = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        expiration = in.readI64();
                        expirationIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRUCT) {
                        User s0 = new User();
                        s0.read(in);
                        user = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRUCT) {
                        PublicUserInfo s0 = new PublicUserInfo();
                        s0.read(in);
                        publicUserInfo = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        noteStoreUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        webApiUrlPrefix = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.BOOL) {
                        secondFactorRequired = in.readBool();
                        secondFactorRequiredIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRING) {
                        secondFactorDeliveryHint = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRUCT) {
                        UserUrls s0 = new UserUrls();
                        s0.read(in);
                        urls = s0;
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
        if (currentTimeIsSet) {
            out.writeFieldBegin(CURRENT_TIME_FIELD);
            out.writeI64(currentTime);
        }
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (expirationIsSet) {
            out.writeFieldBegin(EXPIRATION_FIELD);
            out.writeI64(expiration);
        }
        if (user != null) {
            out.writeFieldBegin(USER_FIELD);
            user.write(out);
        }
        if (publicUserInfo != null) {
            out.writeFieldBegin(PUBLIC_USER_INFO_FIELD);
            publicUserInfo.write(out);
        }
        if (noteStoreUrl != null) {
            out.writeFieldBegin(NOTE_STORE_URL_FIELD);
            out.writeString(noteStoreUrl);
        }
        if (webApiUrlPrefix != null) {
            out.writeFieldBegin(WEB_API_URL_PREFIX_FIELD);
            out.writeString(webApiUrlPrefix);
        }
        if (secondFactorRequiredIsSet) {
            out.writeFieldBegin(SECOND_FACTOR_REQUIRED_FIELD);
            out.writeBool(secondFactorRequired);
        }
        if (secondFactorDeliveryHint != null) {
            out.writeFieldBegin(SECOND_FACTOR_DELIVERY_HINT_FIELD);
            out.writeString(secondFactorDeliveryHint);
        }
        if (urls != null) {
            out.writeFieldBegin(URLS_FIELD);
            urls.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
