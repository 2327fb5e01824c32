package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call authenticateLongSessionV2 sends. */
class AuthenticateLongSessionV2Args {
    private static final TField REQUEST_FIELD = new TField("request", TType.STRUCT, (short) 1);

    private final AuthRequest request;

    AuthenticateLongSessionV2Args(AuthRequest request) {
        this.request = request;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (request != null) {
            out.writeFieldBegin(REQUEST_FIELD);
            request.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
