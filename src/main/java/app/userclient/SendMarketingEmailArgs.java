package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call sendMarketingEmail sends. */
class SendMarketingEmailArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField MARKETINGEMAIL_FIELD = new TField("marketingEmail", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final MarketingEmail marketingEmail;

    SendMarketingEmailArgs(String authenticationToken, MarketingEmail marketingEmail) {
        this.authenticationToken = authenticationToken;
        this.marketingEmail = marketingEmail;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (marketingEmail != null) {
            out.writeFieldBegin(MARKETINGEMAIL_FIELD);
            marketingEmail.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
