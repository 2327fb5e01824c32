package app.model2;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/**
 * The changes to a note's sharing sent in one request: memberships and invitations whose privilege
 * changes, and the members (by user id) and invitations (by id) to stop sharing with.
 */
public class ShareUpdateRequest implements TBase<ShareUpdateRequest> {

    private static final TField NOTE_GUID_FIELD = new TField("noteGuid", TType.STRING, (short) 1);
    private static final TField MEMBERSHIPS_TO_UPDATE_FIELD = new TField("membershipsToUpdate", TType.LIST, (short) 2);
    private static final TField INVITATIONS_TO_UPDATE_FIELD = new TField("invitationsToUpdate", TType.LIST, (short) 3);
    private static final TField MEMBERSHIPS_TO_UNSHARE_FIELD = new TField("membershipsToUnshare", TType.LIST, (short) 4);
    private static final TField INVITATIONS_TO_UNSHARE_FIELD = new TField("invitationsToUnshare", TType.LIST, (short) 5);

    private String noteGuid;
    private List<MembershipInfo> membershipsToUpdate;
    private List<InvitationInfo> invitationsToUpdate;
    private List<Integer> membershipsToUnshare;
    private List<Long> invitationsToUnshare;

    public String getNoteGuid() {
        return noteGuid;
    }

    public void setNoteGuid(String noteGuid) {
        this.noteGuid = noteGuid;
    }

    public List<MembershipInfo> getMembershipsToUpdate() {
        return membershipsToUpdate;
    }

    public void addToMembershipsToUpdate(MembershipInfo element) {
        if (membershipsToUpdate == null) {
            membershipsToUpdate = new ArrayList<>();
        }
        membershipsToUpdate.add(element);
    }

    public List<InvitationInfo> getInvitationsToUpdate() {
        return invitationsToUpdate;
    }

    public void addToInvitationsToUpdate(InvitationInfo element) {
        if (invitationsToUpdate == null) {
            invitationsToUpdate = new ArrayList<>();
        }
        invitationsToUpdate.add(element);
    }

    public List<Integer> getMembershipsToUnshare() {
        return membershipsToUnshare;
    }

    public void addToMembershipsToUnshare(Integer element) {
        if (membershipsToUnshare == null) {
            membershipsToUnshare = new ArrayList<>();
        }
        membershipsToUnshare.add(element);
    }

    public List<Long> getInvitationsToUnshare() {
        return invitationsToUnshare;
    }

    public void addToInvitationsToUnshare(Long element) {
        if (invitationsToUnshare == null) {
            invitationsToUnshare = new ArrayList<>();
        }
        invitationsToUnshare.add(element);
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
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<MembershipInfo> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            MembershipInfo s1 = new MembershipInfo();
                            s1.read(in);
                            c0.add(s1);
                        }
                        membershipsToUpdate = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<InvitationInfo> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            InvitationInfo s1 = new InvitationInfo();
                            s1.read(in);
                            c0.add(s1);
                        }
                        invitationsToUpdate = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Integer> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readI32());
                        }
                        membershipsToUnshare = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.LIST) {
                        int n0 = in.readListBegin().size;
                        List<Long> c0 = new ArrayList<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(in.readI64());
                        }
                        invitationsToUnshare = c0;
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
        if (membershipsToUpdate != null) {
            out.writeFieldBegin(MEMBERSHIPS_TO_UPDATE_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(membershipsToUpdate.size());
            for (MembershipInfo e0 : membershipsToUpdate) {
                e0.write(out);
            }
        }
        if (invitationsToUpdate != null) {
            out.writeFieldBegin(INVITATIONS_TO_UPDATE_FIELD);
            out.writeByte(TType.STRUCT);
            out.writeI32(invitationsToUpdate.size());
            for (InvitationInfo e0 : invitationsToUpdate) {
                e0.write(out);
            }
        }
        if (membershipsToUnshare != null) {
            out.writeFieldBegin(MEMBERSHIPS_TO_UNSHARE_FIELD);
            out.writeByte(TType.I32);
            out.writeI32(membershipsToUnshare.size());
            for (Integer e0 : membershipsToUnshare) {
                out.writeI32(e0);
            }
        }
        if (invitationsToUnshare != null) {
            out.writeFieldBegin(INVITATIONS_TO_UNSHARE_FIELD);
            out.writeByte(TType.I64);
            out.writeI32(invitationsToUnshare.size());
            for (Long e0 : invitationsToUnshare) {
                out.writeI64(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
