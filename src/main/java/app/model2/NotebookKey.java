package app.model2;

import app.image.RecipientIdentity;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The changes to a notebook's sharing sent in one request: memberships whose privilege changes,
 * invitations to make or change, whom to stop sharing with, and the message for new invitees.
 */
public class NotebookKey implements TBase<NotebookKey> {

    private static final TField NOTEBOOK_GUID_FIELD = new TField("notebookGuid", TType.STRING, (short) 1);
    private static final TField INVITE_MESSAGE_FIELD = new TField("inviteMessage", TType.STRING, (short) 2);
    private static final TField MEMBERSHIPS_TO_UPDATE_FIELD = new TField("membershipsToUpdate", TType.LIST, (short) 3);
    private static final TField INVITATIONS_TO_CREATE_OR_UPDATE_FIELD = new TField("invitationsToCreateOrUpdate", TType.LIST, (short) 4);
    private static final TField UNSHARES_FIELD = new TField("unshares", TType.LIST, (short) 5);

    private String notebookGuid;
    private String inviteMessage;
    private List<UserMembership> membershipsToUpdate;
    private List<EmailInvitation> invitationsToCreateOrUpdate;
    private List<RecipientIdentity> unshares;

    public String getNotebookGuid() {
        return notebookGuid;
    }

    public void setNotebookGuid(String notebookGuid) {
        this.notebookGuid = notebookGuid;
    }

    public String getInviteMessage() {
        return inviteMessage;
    }

    public void setInviteMessage(String inviteMessage) {
        this.inviteMessage = inviteMessage;
    }

    public List<UserMembership> getMembershipsToUpdate() {
        return membershipsToUpdate;
    }

    public void addToMembershipsToUpdate(UserMembership element) {
        if (membershipsToUpdate == null) {
            membershipsToUpdate = new ArrayList<>();
        }
        membershipsToUpdate.add(element);
    }

    public List<EmailInvitation> getInvitationsToCreateOrUpdate() {
        return invitationsToCreateOrUpdate;
    }

    public void addToInvitationsToCreateOrUpdate(EmailInvitation element) {
        if (invitationsToCreateOrUpdate == null) {
            invitationsToCreateOrUpdate = new ArrayList<>();
        }
        invitationsToCreateOrUpdate.add(element);
    }

    public List<RecipientIdentity> getUnshares() {
        return unshares;
    }

    public void addToUnshares(RecipientIdentity element) {
        if (unshares == null) {
            unshares = new ArrayList<>();
        }
        unshares.add(element);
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
                        notebookGuid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        inviteMessage = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<UserMembership> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            UserMembership s1 = new UserMembership();
                            s1.read(in);
                            c0.add(s1);
                        }
                        membershipsToUpdate = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<EmailInvitation> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            EmailInvitation s1 = new EmailInvitation();
                            s1.read(in);
                            c0.add(s1);
                        }
                        invitationsToCreateOrUpdate = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<RecipientIdentity> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            RecipientIdentity s1 = new RecipientIdentity();
                            s1.read(in);
                            c0.add(s1);
                        }
                        unshares = c0;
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
        if (notebookGuid != null) {
            out.writeFieldBegin(NOTEBOOK_GUID_FIELD);
            out.writeString(notebookGuid);
        }
        if (inviteMessage != null) {
            out.writeFieldBegin(INVITE_MESSAGE_FIELD);
            out.writeString(inviteMessage);
        }
        if (membershipsToUpdate != null) {
            out.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(membershipsToUpdate.size());
            for (UserMembership e0 : membershipsToUpdate) {
                e0.write(out);
            }
        }
        if (invitationsToCreateOrUpdate != null) {
            out.writeFieldBegin(INVITATIONS_TO_CREATE_OR_UPDATE_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(invitationsToCreateOrUpdate.size());
            for (EmailInvitation e0 : invitationsToCreateOrUpdate) {
                e0.write(out);
            }
        }
        if (unshares != null) {
            out.writeFieldBegin(UNSHARES_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(unshares.size());
            for (RecipientIdentity e0 : unshares) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
