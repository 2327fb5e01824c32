package app.model2;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import notestore.SyncStateOptions;

/** The arguments that the call getSyncStateWithMetrics sends. */
class GetSyncStateWithMetricsArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField CLIENTMETRICS_FIELD = new TField("clientMetrics", TType.STRUCT, (short) 2);

    private final String authenticationToken;
    private final SyncStateOptions clientMetrics;

    GetSyncStateWithMetricsArgs(String authenticationToken, SyncStateOptions clientMetrics) {
        this.authenticationToken = authenticationToken;
        this.clientMetrics = clientMetrics;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (clientMetrics != null) {
            out.writeFieldBegin(CLIENTMETRICS_FIELD);
            clientMetrics.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
