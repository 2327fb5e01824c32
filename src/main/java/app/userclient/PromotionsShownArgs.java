package app.userclient;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import java.util.ArrayList;
import java.util.List;

/** The arguments that the call promotionsShown sends. */
class PromotionsShownArgs {
    private static final TField AUTHENTICATIONTOKEN_FIELD = new TField("authenticationToken", TType.STRING, (short) 1);
    private static final TField IDS_FIELD = new TField("ids", TType.LIST, (short) 2);

    private final String authenticationToken;
    private final List<String> ids;

    PromotionsShownArgs(String authenticationToken, List<String> ids) {
        this.authenticationToken = authenticationToken;
        this.ids = ids;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (authenticationToken != null) {
            out.writeFieldBegin(AUTHENTICATIONTOKEN_FIELD);
            out.writeString(authenticationToken);
        }
        if (ids != null) {
            out.writeFieldBegin(IDS_FIELD);
            out.writeByte(TType.STRING);
            out.writeI32(ids.size());
            for (String e0 : ids) {
                out.writeString(e0);
            }
        }
        out.writeByte(TType.STOP);
    }
}
