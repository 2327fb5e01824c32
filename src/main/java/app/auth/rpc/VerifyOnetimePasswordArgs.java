package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call verifyOnetimePassword sends. */
class VerifyOnetimePasswordArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField OTP_FIELD = new TField("otp", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final OtpParam otp;

    VerifyOnetimePasswordArgs(String authenticationToken, OtpParam otp) {
        this.authenticationToken = authenticationToken;
        this.otp = otp;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (otp != null) {
            out.writeFieldBegin(OTP_FIELD);
            otp.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
