package app.image;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A share of a notebook with one recipient: its global id, the notebook, the sharer and the recipient
 * (user id, user name or e-mail).
 */
public class SharedNotebook implements TBase<SharedNotebook> {

    private static final TField GLOBAL_ID_FIELD = new TField("globalId", TType.STRING, (short) 1);
    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 2);
    private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 3);
    private static final TField EMAIL_FIELD = new TField("email", TType.STRING, (short) 4);
    private static final TField RECIPIENT_USER_ID_FIELD = new TField("recipientUserId", TType.I32, (short) 5);
    private static final TField RECIPIENT_USERNAME_FIELD = new TField("recipientUsername", TType.STRING, (short) 6);

    private String globalId;
    private String notebookGuid;
    private String username;
    private String email;
    private int recipientUserId;
    private boolean recipientUserIdIsSet;
    private String recipientUsername;

    public String getGlobalId() {
        return globalId;
    }

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public boolean isSetEmail() {
        return email != null;
    }

    public int getRecipientUserId() {
        return recipientUserId;
    }

    public boolean isSetRecipientUserId() {
        return recipientUserIdIsSet;
    }

    public String getRecipientUsername() {
        return recipientUsername;
    }

    public boolean isSetRecipientUsername() {
        return recipientUsername != null;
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
                        globalId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        notebookGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        username = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        email = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I32) {
                        recipientUserId = in.readI32();
                        recipientUserIdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        recipientUsername = in.readString();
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
        if (globalId != null) {
            out.writeFieldBegin(GLOBAL_ID_FIELD);
            out.writeString(globalId);
        }
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (username != null) {
            out.writeFieldBegin(USERNAME_FIELD);
            out.writeString(username);
        }
        if (email != null) {
            out.writeFieldBegin(EMAIL_FIELD);
            out.writeString(email);
        }
        if (recipientUserIdIsSet) {
            out.writeFieldBegin(RECIPIENT_USER_ID_FIELD);
            out.writeI32(recipientUserId);
        }
        if (recipientUsername != null) {
            out.writeFieldBegin(RECIPIENT_USERNAME_FIELD);
            out.writeString(recipientUsername);
        }
        out.writeByte(TType.STOP);
    }
}
