package messagestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call createMessageThread sends. */
class CreateMessageThreadArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final ThreadCreateRequest request;

    CreateMessageThreadArgs(String authenticationToken, ThreadCreateRequest request) {
        this.authenticationToken = authenticationToken;
        this.request = request;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (request != null) {
            out.writeFieldBegin(REQUEST_FIELD);
            request.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
