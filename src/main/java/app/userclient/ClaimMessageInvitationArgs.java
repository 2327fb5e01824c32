package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call claimMessageInvitation sends. */
class ClaimMessageInvitationArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField INVITATIONCODE_FIELD = new TField("invitationCode", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String invitationCode;

    ClaimMessageInvitationArgs(String authenticationToken, String invitationCode) {
        this.authenticationToken = authenticationToken;
        this.invitationCode = invitationCode;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (invitationCode != null) {
            out.writeFieldBegin(INVITATIONCODE_FIELD);
            out.writeString(invitationCode);
        }
        out.writeByte(TType.STOP);
    }
}
