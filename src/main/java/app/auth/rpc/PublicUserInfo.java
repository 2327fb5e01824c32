package app.auth.rpc;

import app.image.ServiceLevel;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * What the service tells anyone about a user: id, user name, shard and service level.
 */
public class PublicUserInfo implements TBase<PublicUserInfo> {

    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 2);
    private static final TField SHARD_ID_FIELD = new TField("shardId", TType.STRING, (short) 3);
    private static final TField SERVICE_LEVEL_FIELD = new TField("serviceLevel", TType.I32, (short) 4);

    private int userId;
    private boolean userIdIsSet;
    private String username;
    private String shardId;
    private ServiceLevel serviceLevel;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getShardId() {
        return shardId;
    }

    public ServiceLevel getServiceLevel() {
        return serviceLevel;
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
                        userId = in.readI32();
                        userIdIsSet = true;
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
                        shardId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        serviceLevel = ServiceLevel.findByValue(in.readI32());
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
        if (userIdIsSet) {
            out.writeFieldBegin(USER_ID_FIELD);
            out.writeI32(userId);
        }
        if (username != null) {
            out.writeFieldBegin(USERNAME_FIELD);
            out.writeString(username);
        }
        if (shardId != null) {
            out.writeFieldBegin(SHARD_ID_FIELD);
            out.writeString(shardId);
        }
        if (serviceLevel != null) {
            out.writeFieldBegin(SERVICE_LEVEL_FIELD);
            out.writeI32(serviceLevel.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
