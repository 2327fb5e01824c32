package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A person or address something is shared with or sent to: name, id (address or number), its type and
 * photo.
 */
public class Contact2 implements TBase<Contact2> {

    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 1);
    private static final TField ID_FIELD = new TField("id", TType.STRING, (short) 2);
    private static final TField TYPE_FIELD = new TField("type", TType.I32, (short) 3);
    private static final TField PHOTO_URL_FIELD = new TField("photoUrl", TType.STRING, (short) 4);
    private static final TField PHOTO_LAST_UPDATED_FIELD = new TField("photoLastUpdated", TType.I64, (short) 5);

    private String name;
    private String id;
    private ContactType type;
    private String photoUrl;
    private long photoLastUpdated;
    private boolean photoLastUpdatedIsSet;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSetName() {
        return name != null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSetId() {
        return id != null;
    }

    public ContactType getType() {
        return type;
    }

    public void setType(ContactType type) {
        this.type = type;
    }

    public boolean isSetType() {
        return type != null;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSetPhotoUrl() {
        return photoUrl != null;
    }

    public long getPhotoLastUpdated() {
        return photoLastUpdated;
    }

    public boolean isSetPhotoLastUpdated() {
        return photoLastUpdatedIsSet;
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
                        name = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        id = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I32) {
                        type = ContactType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        photoUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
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
        if (name != null) {
            out.writeFieldBegin(NAME_FIELD);
            out.writeString(name);
        }
        if (id != null) {
            out.writeFieldBegin(ID_FIELD);
            out.writeString(id);
        }
        if (type != null) {
            out.writeFieldBegin(TYPE_FIELD);
            out.writeI32(type.getValue());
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
