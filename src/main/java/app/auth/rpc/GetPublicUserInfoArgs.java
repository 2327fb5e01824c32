package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getPublicUserInfo sends. */
class GetPublicUserInfoArgs {
    private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 1);

    private final String username;

    GetPublicUserInfoArgs(String username) {
        this.username = username;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (username != null) {
            out.writeFieldBegin(USERNAME_FIELD);
            out.writeString(username);
        }
        out.writeByte(TType.STOP);
    }
}
