package messagestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call sendMessage sends. */
class SendMessageArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField MESSAGE_FIELD = new TField("message", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final Message2 message;

    SendMessageArgs(String authenticationToken, Message2 message) {
        this.authenticationToken = authenticationToken;
        this.message = message;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (message != null) {
            out.writeFieldBegin(MESSAGE_FIELD);
            message.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
