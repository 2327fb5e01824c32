package notestore;

import app.model2.InvitationInfo;
import app.model2.MembershipInfo;
import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The shares of a note as the note store returns them: the members and the open invitations.
 */
public class SharedNote implements TBase<SharedNote> {

    private static final TField MEMBERSHIPS_FIELD = new TField("memberships", TType.LIST, (short) 1);
    private static final TField INVITATIONS_FIELD = new TField("invitations", TType.LIST, (short) 2);

    private List<MembershipInfo> memberships;
    private List<InvitationInfo> invitations;

    public List<MembershipInfo> getMemberships() {
        return memberships;
    }

    public boolean isSetMemberships() {
        return memberships != null;
    }

    public List<InvitationInfo> getInvitations() {
        return invitations;
    }

    public boolean isSetInvitations() {
        return invitations != null;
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
                        List<MembershipInfo> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            MembershipInfo s1 = new MembershipInfo();
                            s1.read(in);
                            c0.add(s1);
                        }
                        memberships = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<InvitationInfo> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            InvitationInfo s1 = new InvitationInfo();
                            s1.read(in);
                            c0.add(s1);
                        }
                        invitations = c0;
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
        if (memberships != null) {
            out.writeFieldBegin(MEMBERSHIPS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(memberships.size());
            for (MembershipInfo e0 : memberships) {
                e0.write(out);
            }
        }
        if (invitations != null) {
            out.writeFieldBegin(INVITATIONS_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(invitations.size());
            for (InvitationInfo e0 : invitations) {
                e0.write(out);
            }
        }
        out.writeByte(TType.STOP);
    }
}
