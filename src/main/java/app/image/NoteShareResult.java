package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

import messagestore.Identity;

/**
 * The outcome of sharing a note with one recipient: the service's SharedNote (Types.thrift), the share of the note
 * with one recipient identity, as createOrUpdateSharedNotes returns it: who shared it, the recipient's identity (only
 * its id is sure to be set), the privilege and the share's times.
 */
public class NoteShareResult implements TBase<NoteShareResult> {

    private static final TField SHARER_USER_ID_FIELD = new TField("sharerUserID", TType.I32, (short) 1);
    private static final TField RECIPIENT_IDENTITY_FIELD = new TField("recipientIdentity", TType.STRUCT, (short) 2);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 3);
    private static final TField SERVICE_CREATED_FIELD = new TField("serviceCreated", TType.I64, (short) 4);
    private static final TField SERVICE_UPDATED_FIELD = new TField("serviceUpdated", TType.I64, (short) 5);
    private static final TField SERVICE_ASSIGNED_FIELD = new TField("serviceAssigned", TType.I64, (short) 6);

    private int sharerUserID;
    private boolean sharerUserIDIsSet;
    private Identity recipientIdentity;
    private SharePrivilege privilege;
    private long serviceCreated;
    private boolean serviceCreatedIsSet;
    private long serviceUpdated;
    private boolean serviceUpdatedIsSet;
    private long serviceAssigned;
    private boolean serviceAssignedIsSet;

    public int getSharerUserID() {
        return sharerUserID;
    }

    public boolean isSetSharerUserID() {
        return sharerUserIDIsSet;
    }

    public Identity getRecipientIdentity() {
        return recipientIdentity;
    }

    public boolean isSetRecipientIdentity() {
        return recipientIdentity != null;
    }

    public SharePrivilege getPrivilege() {
        return privilege;
    }

    public boolean isSetPrivilege() {
        return privilege != null;
    }

    public long getServiceCreated() {
        return serviceCreated;
    }

    public long getServiceUpdated() {
        return serviceUpdated;
    }

    public long getServiceAssigned() {
        return serviceAssigned;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.I32) {
                        sharerUserID = in.readI32();
                        sharerUserIDIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRUCT) {
                        recipientIdentity = new Identity();
                        recipientIdentity.read(in);
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 3:
                    if (field.type == TType.I32) {
                        privilege = SharePrivilege.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 4:
                    if (field.type == TType.I64) {
                        serviceCreated = in.readI64();
                        serviceCreatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 5:
                    if (field.type == TType.I64) {
                        serviceUpdated = in.readI64();
                        serviceUpdatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 6:
                    if (field.type == TType.I64) {
                        serviceAssigned = in.readI64();
                        serviceAssignedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (sharerUserIDIsSet) {
            out.writeFieldBegin(SHARER_USER_ID_FIELD);
            out.writeI32(sharerUserID);
        }
        if (recipientIdentity != null) {
            out.writeFieldBegin(RECIPIENT_IDENTITY_FIELD);
            recipientIdentity.write(out);
        }
        if (privilege != null) {
            out.writeFieldBegin(PRIVILEGE_FIELD);
            out.writeI32(privilege.getValue());
        }
        if (serviceCreatedIsSet) {
            out.writeFieldBegin(SERVICE_CREATED_FIELD);
            out.writeI64(serviceCreated);
        }
        if (serviceUpdatedIsSet) {
            out.writeFieldBegin(SERVICE_UPDATED_FIELD);
            out.writeI64(serviceUpdated);
        }
        if (serviceAssignedIsSet) {
            out.writeFieldBegin(SERVICE_ASSIGNED_FIELD);
            out.writeI64(serviceAssigned);
        }
        out.writeByte(TType.STOP);
    }
}
