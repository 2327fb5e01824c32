package sharing;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import app.model2.NotebookSharingSettings;

/**
 * What invitations to a notebook the user may send.
 */
public class InvitationRestrictionsResult implements TBase<InvitationRestrictionsResult> {

    private static final TField INVITATION_RESTRICTIONS_FIELD = new TField("invitationRestrictions", TType.STRUCT, (short) 1);

    private NotebookSharingSettings invitationRestrictions;

    /** The privileges that may not be given to invitees (null when the service sent none). */
    public NotebookSharingSettings getInvitationRestrictions() {
        return invitationRestrictions;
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
                    if (field.type == TType.STRUCT) {
                        invitationRestrictions = new NotebookSharingSettings();
                        invitationRestrictions.read(in);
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
        if (invitationRestrictions != null) {
            out.writeFieldBegin(INVITATION_RESTRICTIONS_FIELD);
            invitationRestrictions.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
