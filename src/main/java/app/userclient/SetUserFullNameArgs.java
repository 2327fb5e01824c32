package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setUserFullName sends. */
class SetUserFullNameArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField FULLNAME_FIELD = new TField("fullName", TType.STRING, (short) 2);

    private final String authenticationToken;
    private final String fullName;

    SetUserFullNameArgs(String authenticationToken, String fullName) {
        this.authenticationToken = authenticationToken;
        this.fullName = fullName;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (fullName != null) {
            out.writeFieldBegin(FULLNAME_FIELD);
            out.writeString(fullName);
        }
        out.writeByte(TType.STOP);
    }
}
