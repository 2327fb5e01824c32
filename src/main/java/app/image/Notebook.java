package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import datatypes.BusinessNotebook;
import java.util.ArrayList;
import java.util.List;

/**
 * A notebook as the service sends and takes it: guid, name, stack, publishing, its shares, the owner's
 * contact and business data.
 */
public class Notebook implements TBase<Notebook> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NAME_FIELD = new TField("name", TType.STRING, (short) 2);
    private static final TField UPDATE_SEQUENCE_NUM_FIELD = new TField("updateSequenceNum", TType.I32, (short) 3);
    private static final TField DEFAULT_NOTEBOOK_FIELD = new TField("defaultNotebook", TType.BOOL, (short) 4);
    private static final TField PUBLISHED_FIELD = new TField("published", TType.BOOL, (short) 5);
    private static final TField STACK_FIELD = new TField("stack", TType.STRING, (short) 6);
    private static final TField SHARED_NOTEBOOKS_FIELD = new TField("sharedNotebooks", TType.LIST, (short) 7);
    private static final TField BUSINESS_NOTEBOOK_FIELD = new TField("businessNotebook", TType.STRUCT, (short) 8);
    private static final TField CONTACT_FIELD = new TField("contact", TType.STRUCT, (short) 9);
    private static final TField RESTRICTIONS_FIELD = new TField("restrictions", TType.STRUCT, (short) 10);
    private static final TField RECIPIENT_SETTINGS_FIELD = new TField("recipientSettings", TType.STRUCT, (short) 11);
    private static final TField SERVICE_CREATED_FIELD = new TField("serviceCreated", TType.I64, (short) 12);
    private static final TField SERVICE_UPDATED_FIELD = new TField("serviceUpdated", TType.I64, (short) 13);

    private String guid;
    private String name;
    private int updateSequenceNum;
    private boolean updateSequenceNumIsSet;
    private boolean defaultNotebook;
    private boolean defaultNotebookIsSet;
    private boolean published;
    private boolean publishedIsSet;
    private String stack;
    private List<SharedNotebook> sharedNotebooks;
    private BusinessNotebook businessNotebook;
    private User contact;
    private NotebookRestrictions restrictions;
    private RecipientSettings recipientSettings;
    private long serviceCreated;
    private boolean serviceCreatedIsSet;
    private long serviceUpdated;
    private boolean serviceUpdatedIsSet;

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

    public int getUpdateSequenceNum() {
        return updateSequenceNum;
    }

    public void setUpdateSequenceNum(int updateSequenceNum) {
        this.updateSequenceNum = updateSequenceNum;
        updateSequenceNumIsSet = true;
    }

    public boolean isDefaultNotebook() {
        return defaultNotebook;
    }

    public void setDefaultNotebook(boolean defaultNotebook) {
        this.defaultNotebook = defaultNotebook;
        defaultNotebookIsSet = true;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
        publishedIsSet = true;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public void setStackIsSet(boolean value) {
        if (!value) {
            stack = null;
        }
    }

    public List<SharedNotebook> getSharedNotebooks() {
        return sharedNotebooks;
    }

    public BusinessNotebook getBusinessNotebook() {
        return businessNotebook;
    }

    public void setBusinessNotebook(BusinessNotebook businessNotebook) {
        this.businessNotebook = businessNotebook;
    }

    public User getContact() {
        return contact;
    }

    public NotebookRestrictions getRestrictions() {
        return restrictions;
    }

    public RecipientSettings getRecipientSettings() {
        return recipientSettings;
    }

    public long getServiceCreated() {
        return serviceCreated;
    }

    public long getServiceUpdated() {
        return serviceUpdated;
    }

    /** The restrictions go on the wire as a struct of eleven flags, ids 1 to 11 in declaration order. */
    private static NotebookRestrictions readNotebookRestrictions(TProtocol in) throws TException {
        NotebookRestrictions r = new NotebookRestrictions();
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                return r;
            }
            if (field.type != TType.BOOL || field.id < 1 || field.id > 11) {
                TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                continue;
            }
            boolean value = in.readBool();
            switch (field.id) {
                case 1: r.setNoCreateNotes(value); break;
                case 2: r.setNoUpdateNotes(value); break;
                case 3: r.setNoExpungeNotes(value); break;
                case 4: r.setNoShareNotes(value); break;
                case 5: r.setNoShareNotesWithBusiness(value); break;
                case 6: r.setNoEmailNotes(value); break;
                case 7: r.setNoCreateSharedNotebooks(value); break;
                case 8: r.setNoRenameNotebook(value); break;
                case 9: r.setNoCanMoveNote(value); break;
                case 10: r.setNoSetInMyList(value); break;
                default: r.setNoSetReminderNotifyInApp(value);
            }
        }
    }

    private static void writeNotebookRestrictions(TProtocol out, NotebookRestrictions r) throws TException {
        boolean[] flags = {r.isNoCreateNotes(), r.isNoUpdateNotes(), r.isNoExpungeNotes(), r.isNoShareNotes(),
                r.isNoShareNotesWithBusiness(), r.isNoEmailNotes(), r.isNoCreateSharedNotebooks(),
                r.isNoRenameNotebook(), r.isNoCanMoveNote(), r.isNoSetInMyList(), r.isNoSetReminderNotifyInApp()};
        for (int i = 0; i < flags.length; i++) {
            out.writeFieldBegin(new TField("", TType.BOOL, (short) (i + 1)));
            out.writeBool(flags[i]);
        }
        out.writeByte(TType.STOP);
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
                        updateSequenceNum = in.readI32();
                        updateSequenceNumIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.BOOL) {
                        defaultNotebook = in.readBool();
                        defaultNotebookIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.BOOL) {
                        published = in.readBool();
                        publishedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        stack = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<SharedNotebook> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            SharedNotebook s1 = new SharedNotebook();
                            s1.read(in);
                            c0.add(s1);
                        }
                        sharedNotebooks = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRUCT) {
                        BusinessNotebook s0 = new BusinessNotebook();
                        s0.read(in);
                        businessNotebook = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRUCT) {
                        User s0 = new User();
                        s0.read(in);
                        contact = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.STRUCT) {
                        restrictions = readNotebookRestrictions(in);
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 11: {
                    if (field.type == TType.STRUCT) {
                        RecipientSettings s0 = new RecipientSettings();
                        s0.read(in);
                        recipientSettings = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 12: {
                    if (field.type == TType.I64) {
                        serviceCreated = in.readI64();
                        serviceCreatedIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 13: {
                    if (field.type == TType.I64) {
                        serviceUpdated = in.readI64();
                        serviceUpdatedIsSet = true;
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
        if (updateSequenceNumIsSet) {
            out.writeFieldBegin(UPDATE_SEQUENCE_NUM_FIELD);
            out.writeI32(updateSequenceNum);
        }
        if (defaultNotebookIsSet) {
            out.writeFieldBegin(DEFAULT_NOTEBOOK_FIELD);
            out.writeBool(defaultNotebook);
        }
        if (publishedIsSet) {
            out.writeFieldBegin(PUBLISHED_FIELD);
            out.writeBool(published);
        }
        if (stack != null) {
            out.writeFieldBegin(STACK_FIELD);
            out.writeString(stack);
        }
        if (sharedNotebooks != null) {
            out.writeFieldBegin(SHARED_NOTEBOOKS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(sharedNotebooks.size());
            for (SharedNotebook e0 : sharedNotebooks) {
                e0.write(out);
            }
        }
        if (businessNotebook != null) {
            out.writeFieldBegin(BUSINESS_NOTEBOOK_FIELD);
            businessNotebook.write(out);
        }
        if (contact != null) {
            out.writeFieldBegin(CONTACT_FIELD);
            contact.write(out);
        }
        if (restrictions != null) {
            out.writeFieldBegin(RESTRICTIONS_FIELD);
            writeNotebookRestrictions(out, restrictions);
        }
        if (recipientSettings != null) {
            out.writeFieldBegin(RECIPIENT_SETTINGS_FIELD);
            recipientSettings.write(out);
        }
        if (serviceCreatedIsSet) {
            out.writeFieldBegin(SERVICE_CREATED_FIELD);
            out.writeI64(serviceCreated);
        }
        if (serviceUpdatedIsSet) {
            out.writeFieldBegin(SERVICE_UPDATED_FIELD);
            out.writeI64(serviceUpdated);
        }
        out.writeByte(TType.STOP);
    }
}
