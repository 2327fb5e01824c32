package notestore;

import app.image.Contact2;
import app.image.SharePrivilege;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * A request to share a note with contacts or a chat thread at a privilege.
 */
public class ShareNoteRequest implements TBase<ShareNoteRequest> {

    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField PRIVILEGE_FIELD = new TField("privilege", TType.I32, (short) 2);
    private static final TField RECIPIENT_CONTACTS_FIELD = new TField("recipientContacts", TType.LIST, (short) 3);
    private static final TField RECIPIENT_THREAD_ID_FIELD = new TField("recipientThreadId", TType.I64, (short) 4);

    private String noteGuid;
    private SharePrivilege privilege;
    private List<Contact2> recipientContacts;
    private long recipientThreadId;
    private boolean recipientThreadIdIsSet;

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public void setPrivilege(SharePrivilege privilege) {
        this.privilege = privilege;
    }

    public void setRecipientContacts(List<Contact2> recipientContacts) {
        this.recipientContacts = recipientContacts;
    }

    public void setRecipientThreadId(long recipientThreadId) {
        this.recipientThreadId = recipientThreadId;
        recipientThreadIdIsSet = true;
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
                        noteGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        privilege = SharePrivilege.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Contact2> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            Contact2 s1 = new Contact2();
                            s1.read(in);
                            c0.add(s1);
                        }
                        recipientContacts = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I64) {
                        recipientThreadId = in.readI64();
                        recipientThreadIdIsSet = true;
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
        if (noteGuid != null) {
            out.writeFieldBegin(NOTE_GUID_FIELD);
            out.writeString(noteGuid);
        }
        if (privilege != null) {
            out.writeFieldBegin(PRIVILEGE_FIELD);
            out.writeI32(privilege.getValue());
        }
        if (recipientContacts != null) {
            out.writeFieldBegin(RECIPIENT_CONTACTS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(recipientContacts.size());
            for (Contact2 e0 : recipientContacts) {
                e0.write(out);
            }
        }
        if (recipientThreadIdIsSet) {
            out.writeFieldBegin(RECIPIENT_THREAD_ID_FIELD);
            out.writeI64(recipientThreadId);
        }
        out.writeByte(TType.STOP);
    }
}
