package messagestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call setBlockStatus sends. */
class SetBlockStatusArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField USERID_FIELD = new TField("userId", TType.I32, (short) 2);
    private static final TField BLOCKED_FIELD = new TField("blocked", TType.BOOL, (short) 3);

    private final String authenticationToken;
    private final int userId;
    private final boolean blocked;

    SetBlockStatusArgs(String authenticationToken, int userId, boolean blocked) {
        this.authenticationToken = authenticationToken;
        this.userId = userId;
        this.blocked = blocked;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeFieldBegin(USERID_FIELD);
        out.writeI32(userId);
        out.writeFieldBegin(BLOCKED_FIELD);
        out.writeBool(blocked);
        out.writeByte(TType.STOP);
    }
}
