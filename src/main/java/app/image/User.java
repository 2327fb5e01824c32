package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A user of the service as the user store returns it: id, names, contact and photo, service level,
 * shard, attributes, accounting and business membership.
 */
public class User implements TBase<User> {

    private static final TField ID_FIELD = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 4);
    private static final TField SERVICE_LEVEL_FIELD = new TField("serviceLevel", TType.I32, (short) 5);
    private static final TField SHARD_ID_FIELD = new TField("shardId", TType.STRING, (short) 6);
    private static final TField PHOTO_URL_FIELD = new TField("photoUrl", TType.STRING, (short) 7);
    private static final TField PHOTO_LAST_UPDATED_FIELD = new TField("photoLastUpdated", TType.I64, (short) 8);
    private static final TField ATTRIBUTES_FIELD = new TField("attributes", TType.STRUCT, (short) 9);
    private static final TField ACCOUNTING_FIELD = new TField("accounting", TType.STRUCT, (short) 10);
    private static final TField BUSINESS_USER_INFO_FIELD = new TField("businessUserInfo", TType.STRUCT, (short) 11);
    private static final TField LOGIN_CHANNELS_FIELD = new TField("loginChannels", TType.STRING, (short) 12);
    private static final TField SUBSCRIPTION_INFO_FIELD = new TField("subscriptionInfo", TType.STRUCT, (short) 13);
    // Field id guessed: the identity (real-name) check flag LoginHelper reads from the user store.
    private static final TField IDENTITY_VERIFIED_FIELD = new TField("identityVerified", TType.BOOL, (short) 14);

    private int id;
    private boolean idIsSet;
    private String username;
    private String email;
    private String name;
    private ServiceLevel serviceLevel;
    private String shardId;
    private String photoUrl;
    private long photoLastUpdated;
    private boolean photoLastUpdatedIsSet;
    private UserAttributes attributes;
    private Accounting accounting;
    private BusinessUserInfo businessUserInfo;
    private String loginChannels;
    private SubscriptionInfo subscriptionInfo;
    private boolean identityVerified;
    private boolean identityVerifiedIsSet;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public ServiceLevel getServiceLevel() {
        return serviceLevel;
    }

    public String getShardId() {
        return shardId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public long getPhotoLastUpdated() {
        return photoLastUpdated;
    }

    public UserAttributes getAttributes() {
        return attributes;
    }

    public Accounting getAccounting() {
        return accounting;
    }

    public BusinessUserInfo getBusinessUserInfo() {
        return businessUserInfo;
    }

    public String getLoginChannels() {
        return loginChannels;
    }

    public boolean isIdentityVerified() {
        return identityVerified;
    }

    public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        this.subscriptionInfo = subscriptionInfo;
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
                        id = in.readI32();
                        idIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        username = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        email = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        name = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        serviceLevel = ServiceLevel.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        shardId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        photoUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.I64) {
                        photoLastUpdated = in.readI64();
                        photoLastUpdatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRUCT) {
                        UserAttributes s0 = new UserAttributes();
                        s0.read(in);
                        attributes = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRUCT) {
                        Accounting s0 = new Accounting();
                        s0.read(in);
                        accounting = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.STRUCT) {
                        BusinessUserInfo s0 = new BusinessUserInfo();
                        s0.read(in);
                        businessUserInfo = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.STRING) {
                        loginChannels = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 13: {
                    if (field.type == TType.STRUCT) {
                        SubscriptionInfo s0 = new SubscriptionInfo();
                        s0.read(in);
                        subscriptionInfo = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 14: {
                    if (field.type == TType.BOOL) {
                        identityVerified = in.readBool();
                        identityVerifiedIsSet = true;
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
        if (idIsSet) {
            out.writeFieldBegin(ID_FIELD);
            out.writeI32(id);
        }
        if (username != null) {
            out.writeFieldBegin(USERNAME_FIELD);
            out.writeString(username);
        }
        if (email != null) {
            out.writeFieldBegin(EMAIL_FIELD);
            out.writeString(email);
        }
        if (name != null) {
            out.writeFieldBegin(NAME_FIELD);
            out.writeString(name);
        }
        if (serviceLevel != null) {
            out.writeFieldBegin(SERVICE_LEVEL_FIELD);
            out.writeI32(serviceLevel.getValue());
        }
        if (shardId != null) {
            out.writeFieldBegin(SHARD_ID_FIELD);
            out.writeString(shardId);
        }
        if (photoUrl != null) {
            out.writeFieldBegin(PHOTO_URL_FIELD);
            out.writeString(photoUrl);
        }
        if (photoLastUpdatedIsSet) {
            out.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD);
            out.writeI64(photoLastUpdated);
        }
        if (attributes != null) {
            out.writeFieldBegin(ATTRIBUTES_FIELD);
            attributes.write(out);
        }
        if (accounting != null) {
            out.writeFieldBegin(ACCOUNTING_FIELD);
            accounting.write(out);
        }
        if (businessUserInfo != null) {
            out.writeFieldBegin(BUSINESS_USER_INFO_FIELD);
            businessUserInfo.write(out);
        }
        if (loginChannels != null) {
            out.writeFieldBegin(LOGIN_CHANNELS_FIELD);
            out.writeString(loginChannels);
        }
        if (subscriptionInfo != null) {
            out.writeFieldBegin(SUBSCRIPTION_INFO_FIELD);
            subscriptionInfo.write(out);
        }
        if (identityVerifiedIsSet) {
            out.writeFieldBegin(IDENTITY_VERIFIED_FIELD);
            out.writeBool(identityVerified);
        }
        out.writeByte(TType.STOP);
    }
}
