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
        out.writeByte(TType.STOP);
    }
}
