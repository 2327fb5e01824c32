package sharing;

import app.model2.EmailInvitation;
import app.model2.UserMembership;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The shares of a notebook as the note store returns them: the open invitations and the members.
 */
public class NotebookShareInfo implements TBase<NotebookShareInfo> {

    private static final TField INVITATIONS_FIELD = new TField("invitations", TType.LIST, (short) 1);
    private static final TField MEMBERSHIPS_FIELD = new TField("memberships", TType.LIST, (short) 2);

    private List<EmailInvitation> invitations;
    private List<UserMembership> memberships;

    public List<EmailInvitation> getInvitations() {
        return invitations;
    }

    public List<UserMembership> getMemberships() {
        return memberships;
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
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<EmailInvitation> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            EmailInvitation s1 = new EmailInvitation();
                            s1.read(in);
                            c0.add(s1);
                        }
                        invitations = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<UserMembership> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            UserMembership s1 = new UserMembership();
                            s1.read(in);
                            c0.add(s1);
                        }
                        memberships = c0;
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
        if (invitations != null) {
            out.writeFieldBegin(INVITATIONS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(invitations.size());
            for (EmailInvitation e0 : invitations) {
                e0.write(out);
            }
        }
        if (memberships != null) {
            out.writeFieldBegin(MEMBERSHIPS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(memberships.size());
            for (UserMembership e0 : memberships) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
