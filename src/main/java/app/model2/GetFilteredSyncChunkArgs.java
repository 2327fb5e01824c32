package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getFilteredSyncChunk sends. */
class GetFilteredSyncChunkArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField AFTERUSN_FIELD = new TField("afterUSN", TType.I32, (short) 2);
    private static final TField MAXENTRIES_FIELD = new TField("maxEntries", TType.I32, (short) 3);
    private static final TField FILTER_FIELD = new TField("filter", TType.STRUCT, (short) 4);

    private final String authenticationToken;
    private final int afterUSN;
    private final int maxEntries;
    private final SyncChunkFilter filter;

    GetFilteredSyncChunkArgs(String authenticationToken, int afterUSN, int maxEntries, SyncChunkFilter filter) {
        this.authenticationToken = authenticationToken;
        this.afterUSN = afterUSN;
        this.maxEntries = maxEntries;
        this.filter = filter;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        out.writeFieldBegin(AFTERUSN_FIELD);
        out.writeI32(afterUSN);
        out.writeFieldBegin(MAXENTRIES_FIELD);
        out.writeI32(maxEntries);
        if (filter != null) {
            out.writeFieldBegin(FILTER_FIELD);
            filter.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
