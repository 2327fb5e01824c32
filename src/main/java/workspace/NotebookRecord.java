package workspace;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A space as the service sends and takes it: guid, name, description and type, the backing notebook,
 * owner and contact, dates and counters.
 */
public class NotebookRecord implements TBase<NotebookRecord> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 2);
    private static final TField CONTACT_ID_FIELD = new TField("contactId", TType.I32, (short) 3);
    private static final TField BACKING_NOTEBOOK_GUID_FIELD = new TField("backingNotebookGuid", TType.STRING, (short) 4);
    private static final TField SERVICE_CREATED_FIELD = new TField("serviceCreated", TType.I64, (short) 5);
    private static final TField SERVICE_UPDATED_FIELD = new TField("serviceUpdated", TType.I64, (short) 6);
    private static final TField USER_ID_FIELD = new TField("userId", TType.I32, (short) 7);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 8);
    private static final TField SHARING_UPDATE_COUNTER_FIELD = new TField("sharingUpdateCounter", TType.I32, (short) 9);
    private static final TField DESCRIPTION_TEXT_FIELD = new TField("descriptionText", TType.STRING, (short) 10);
    private static final TField WORKSPACE_TYPE_FIELD = new TField("workspaceType", TType.I32, (short) 11);

    private String guid;
    private String name;
    private int contactId;
    private boolean contactIdIsSet;
    private String backingNotebookGuid;
    private long serviceCreated;
    private boolean serviceCreatedIsSet;
    private long serviceUpdated;
    private boolean serviceUpdatedIsSet;
    private int userId;
    private boolean userIdIsSet;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;
    private int sharingUpdateCounter;
    private boolean sharingUpdateCounterIsSet;
    private String descriptionText;
    private WorkspaceType workspaceType;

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

    public int getContactId() {
        return contactId;
    }

    public void setContactId(int contactId) {
        this.contactId = contactId;
        contactIdIsSet = true;
    }

    public String getBackingNotebookGuid() {
        return backingNotebookGuid;
    }

    public void setBackingNotebookGuid(String backingNotebookGuid) {
        this.backingNotebookGuid = backingNotebookGuid;
    }

    public long getServiceCreated() {
        return serviceCreated;
    }

    public void setServiceCreated(long serviceCreated) {
        this.serviceCreated = serviceCreated;
        serviceCreatedIsSet = true;
    }

    public long getServiceUpdated() {
        return serviceUpdated;
    }

    public void setServiceUpdated(long serviceUpdated) {
        this.serviceUpdated = serviceUpdated;
        serviceUpdatedIsSet = true;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
        userIdIsSet = true;
    }

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
    }

    public int getSharingUpdateCounter() {
        return sharingUpdateCounter;
    }

    public void setSharingUpdateCounter(int sharingUpdateCounter) {
        this.sharingUpdateCounter = sharingUpdateCounter;
        sharingUpdateCounterIsSet = true;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
    }

    public WorkspaceType getWorkspaceType() {
        return workspaceType;
    }

    public void setWorkspaceType(WorkspaceType workspaceType) {
        this.workspaceType = workspaceType;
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
                    if (field.type == TType.I32) {
                        contactId = in.readI32();
                        contactIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        backingNotebookGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I64) {
                        serviceCreated = in.readI64();
                        serviceCreatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.I64) {
                        serviceUpdated = in.readI64();
                        serviceUpdatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.I32) {
                        userId = in.readI32();
                        userIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.I32) {
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.I32) {
                        sharingUpdateCounter = in.readI32();
                        sharingUpdateCounterIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRING) {
                        descriptionText = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.I32) {
                        workspaceType = WorkspaceType.findByValue(in.readI32());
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
        if (contactIdIsSet) {
            out.writeFieldBegin(CONTACT_ID_FIELD);
            out.writeI32(contactId);
        }
        if (backingNotebookGuid != null) {
            out.writeFieldBegin(BACKING_NOTEBOOK_GUID_FIELD);
            out.writeString(backingNotebookGuid);
        }
        if (serviceCreatedIsSet) {
            out.writeFieldBegin(SERVICE_CREATED_FIELD);
            out.writeI64(serviceCreated);
        }
        if (serviceUpdatedIsSet) {
            out.writeFieldBegin(SERVICE_UPDATED_FIELD);
            out.writeI64(serviceUpdated);
        }
        if (userIdIsSet) {
            out.writeFieldBegin(USER_ID_FIELD);
            out.writeI32(userId);
        }
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        if (sharingUpdateCounterIsSet) {
            out.writeFieldBegin(SHARING_UPDATE_COUNTER_FIELD);
            out.writeI32(sharingUpdateCounter);
        }
        if (descriptionText != null) {
            out.writeFieldBegin(DESCRIPTION_TEXT_FIELD);
            out.writeString(descriptionText);
        }
        if (workspaceType != null) {
            out.writeFieldBegin(WORKSPACE_TYPE_FIELD);
            out.writeI32(workspaceType.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
