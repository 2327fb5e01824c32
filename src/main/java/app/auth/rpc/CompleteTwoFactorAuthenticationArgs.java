package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call completeTwoFactorAuthentication sends. */
class CompleteTwoFactorAuthenticationArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField ONETIMECODE_FIELD = new TField("oneTimeCode", TType.STRING, (short) 2);
    private static final TField DEVICEIDENTIFIER_FIELD = new TField("deviceIdentifier", TType.STRING, (short) 3);
    private static final TField DEVICEDESCRIPTION_FIELD = new TField("deviceDescription", TType.STRING, (short) 4);

    private final String authenticationToken;
    private final String oneTimeCode;
    private final String deviceIdentifier;
    private final String deviceDescription;

    CompleteTwoFactorAuthenticationArgs(String authenticationToken, String oneTimeCode, String deviceIdentifier, String deviceDescription) {
        this.authenticationToken = authenticationToken;
        this.oneTimeCode = oneTimeCode;
        this.deviceIdentifier = deviceIdentifier;
        this.deviceDescription = deviceDescription;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (oneTimeCode != null) {
            out.writeFieldBegin(ONETIMECODE_FIELD);
            out.writeString(oneTimeCode);
        }
        if (deviceIdentifier != null) {
            out.writeFieldBegin(DEVICEIDENTIFIER_FIELD);
            out.writeString(deviceIdentifier);
        }
        if (deviceDescription != null) {
            out.writeFieldBegin(DEVICEDESCRIPTION_FIELD);
            out.writeString(deviceDescription);
        }
        out.writeByte(TType.STOP);
    }
}
