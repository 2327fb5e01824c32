package messagestore;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call renameMessageThread sends. */
class RenameMessageThreadArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField THREADID_FIELD = new TField("threadId", TType.I64, (short) 2);
    private static final TField THREADNAME_FIELD = new TField("threadName", TType.STRING, (short) 3);

    private final String authenticationToken;
    private final long threadId;
    private final String threadName;

    RenameMessageThreadArgs(String authenticationToken, long threadId, String threadName) {
        this.authenticationToken = authenticationToken;
        this.threadId = threadId;
        this.threadName = threadName;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeFieldBegin(THREADID_FIELD);
        out.writeI64(threadId);
        if (threadName != null) {
            out.writeFieldBegin(THREADNAME_FIELD);
            out.writeString(threadName);
        }
        out.writeByte(TType.STOP);
    }
}
