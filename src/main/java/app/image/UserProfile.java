package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The public profile of a user as the app caches it.
 */
public class UserProfile implements TBase<UserProfile> {

    private static final TField ID_FIELD = new TField("id", TType.I32, (short) 1);
    private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 2);
    private static final TField EMAIL_FIELD = new TField("email", TType.STRING, (short) 3);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 4);
    private static final TField JOINED_FIELD = new TField("joined", TType.I64, (short) 5);
    private static final TField PHOTO_URL_FIELD = new TField("photoUrl", TType.STRING, (short) 6);
    private static final TField PHOTO_LAST_UPDATED_FIELD = new TField("photoLastUpdated", TType.I64, (short) 7);

    private int id;
    private boolean idIsSet;
    private String username;
    private String email;
    private String name;
    private long joined;
    private boolean joinedIsSet;
    private String photoUrl;
    private long photoLastUpdated;
    private boolean photoLastUpdatedIsSet;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isSetEmail() {
        return email != null;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getJoined() {
        return joined;
    }

    public void setJoined(long joined) {
        this.joined = joined;
        joinedIsSet = true;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public long getPhotoLastUpdated() {
        return photoLastUpdated;
    }

    public void setPhotoLastUpdated(long photoLastUpdated) {
        this.photoLastUpdated = photoLastUpdated;
        photoLastUpdatedIsSet = true;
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
                    if (field.type == TType.I64) {
                        joined = in.readI64();
                        joinedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        photoUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.I64) {
                        photoLastUpdated = in.readI64();
                        photoLastUpdatedIsSet = true;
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
        if (joinedIsSet) {
            out.writeFieldBegin(JOINED_FIELD);
            out.writeI64(joined);
        }
        if (photoUrl != null) {
            out.writeFieldBegin(PHOTO_URL_FIELD);
            out.writeString(photoUrl);
        }
        if (photoLastUpdatedIsSet) {
            out.writeFieldBegin(PHOTO_LAST_UPDATED_FIELD);
            out.writeI64(photoLastUpdated);
        }
        out.writeByte(TType.STOP);
    }
}
