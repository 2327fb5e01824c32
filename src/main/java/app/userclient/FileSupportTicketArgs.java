package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call fileSupportTicket sends. */
class FileSupportTicketArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField SUPPORTTICKET_FIELD = new TField("supportTicket", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final SupportTicket supportTicket;

    FileSupportTicketArgs(String authenticationToken, SupportTicket supportTicket) {
        this.authenticationToken = authenticationToken;
        this.supportTicket = supportTicket;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (supportTicket != null) {
            out.writeFieldBegin(SUPPORTTICKET_FIELD);
            supportTicket.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
