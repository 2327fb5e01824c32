package datatypes;

import app.image.NotebookPermissionType;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How a notebook is published to the business: its description, the privilege it gives and whether it
 * is recommended.
 */
public class BusinessNotebook implements TBase<BusinessNotebook> {

    private static final TField NOTEBOOK_DESCRIPTION_FIELD = new TField("notebookDescription", TType.STRING, (short) 1);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 2);
    private static final TField RECOMMENDED_FIELD = new TField("recommended", TType.BOOL, (short) 3);

    private String notebookDescription;
    private NotebookPermissionType privilege;
    private boolean recommended;
    private boolean recommendedIsSet;

    public String getNotebookDescription() {
        return notebookDescription;
    }

    public void setNotebookDescription(String notebookDescription) {
        this.notebookDescription = notebookDescription;
    }

    public NotebookPermissionType getPrivilege() {
        return privilege;
    }

    public void setPrivilege(NotebookPermissionType privilege) {
        this.privilege = privilege;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
        recommendedIsSet = true;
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
                        notebookDescription = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        privilege = NotebookPermissionType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.BOOL) {
                        recommended = in.readBool();
                        recommendedIsSet = true;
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
        if (notebookDescription != null) {
            out.writeFieldBegin(NOTEBOOK_DESCRIPTION_FIELD);
            out.writeString(notebookDescription);
        }
        if (privilege != null) {
            out.writeFieldBegin(PRIVILEGE_FIELD);
            out.writeI32(privilege.getValue());
        }
        if (recommendedIsSet) {
            out.writeFieldBegin(RECOMMENDED_FIELD);
            out.writeBool(recommended);
        }
        out.writeByte(TType.STOP);
    }
}
