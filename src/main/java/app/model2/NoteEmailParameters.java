package app.model2;

import app.image.Note;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * A note to send by email through the service: the note (by guid, or the note itself), the addresses,
 * the subject and the message.
 */
public class NoteEmailParameters implements TBase<NoteEmailParameters> {

    private static final TField GUID_FIELD = new TField("guid", TType.STRING, (short) 1);
    private static final TField NOTE_FIELD = new TField("note", TType.STRUCT, (short) 2);
    private static final TField TO_ADDRESSES_FIELD = new TField("toAddresses", TType.LIST, (short) 3);
    private static final TField CC_ADDRESSES_FIELD = new TField("ccAddresses", TType.LIST, (short) 4);
    private static final TField SUBJECT_FIELD = new TField("subject", TType.STRING, (short) 5);
    private static final TField MESSAGE_FIELD = new TField("message", TType.STRING, (short) 6);

    private String guid;
    private Note note;
    private List<String> toAddresses;
    private List<String> ccAddresses;
    private String subject;
    private String message;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }

    public List<String> getToAddresses() {
        return toAddresses;
    }

    public void setToAddresses(List<String> toAddresses) {
        this.toAddresses = toAddresses;
    }

    public List<String> getCcAddresses() {
        return ccAddresses;
    }

    public void setCcAddresses(List<String> ccAddresses) {
        this.ccAddresses = ccAddresses;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
                    if (field.type == TType.STRUCT) {
                        Note s0 = new Note();
                        s0.read(in);
                        note = s0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        toAddresses = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<String> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readString());
                        }
                        ccAddresses = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        subject = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        message = in.readString();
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
        if (note != null) {
            out.writeFieldBegin(NOTE_FIELD);
            note.write(out);
        }
        if (toAddresses != null) {
            out.writeFieldBegin(TO_ADDRESSES_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(toAddresses.size());
            for (String e0 : toAddresses) {
                out.writeString(e0);
            }
        }
        if (ccAddresses != null) {
            out.writeFieldBegin(CC_ADDRESSES_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(ccAddresses.size());
            for (String e0 : ccAddresses) {
                out.writeString(e0);
            }
        }
        if (subject != null) {
            out.writeFieldBegin(SUBJECT_FIELD);
            out.writeString(subject);
        }
        if (message != null) {
            out.writeFieldBegin(MESSAGE_FIELD);
            out.writeString(message);
        }
        out.writeByte(TType.STOP);
    }
}
