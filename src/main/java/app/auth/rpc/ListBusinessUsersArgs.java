package app.auth.rpc;

import app.image.UserFilter;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call listBusinessUsers sends. */
class ListBusinessUsersArgs {
    private static final TField AUTHTOKEN_FIELD = new TField("authToken", TType.STRING, (short) 1);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 2);

    private final String authToken;
    private final UserFilter filter;

    ListBusinessUsersArgs(String authToken, UserFilter filter) {
        this.authToken = authToken;
        this.filter = filter;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authToken != null) {
            out.writeFieldBegin(AUTHTOKEN_FIELD);
            out.writeString(authToken);
        }
        if (filter != null) {
            out.writeFieldBegin(FILTER_FIELD);
            filter.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
