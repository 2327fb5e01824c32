package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A tag of the account: its guid, name, parent tag and update sequence number.
 */
public class Tag implements TBase<Tag> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 2);
    private static final TField PARENT_GUID_FIELD = new TField("parentGuid", TType.STRING, (short) 3);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 4);

    private String guid;
    private String name;
    private String parentGuid;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentGuid() {
        return parentGuid;
    }

    public void setParentGuid(String parentGuid) {
        this.parentGuid = parentGuid;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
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
                        guid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        name = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        parentGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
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
        if (guid != null) {
            out.writeFieldBegin(GUID_FIELD);
            out.writeString(guid);
        }
        if (name != null) {
            out.writeFieldBegin(NAME_FIELD);
            out.writeString(name);
        }
        if (parentGuid != null) {
            out.writeFieldBegin(PARENT_GUID_FIELD);
            out.writeString(parentGuid);
        }
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        out.writeByte(TType.STOP);
    }
}
