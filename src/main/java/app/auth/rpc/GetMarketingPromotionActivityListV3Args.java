package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;
import rpc.MarketingPromotionListRequest;

/** The arguments that the call getMarketingPromotionActivityListV3 sends. */
class GetMarketingPromotionActivityListV3Args {
    private static final TField PARAM_FIELD = new TField("param", TType.STRUCT, (short) 1);

    private final MarketingPromotionListRequest param;

    GetMarketingPromotionActivityListV3Args(MarketingPromotionListRequest param) {
        this.param = param;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (param != null) {
            out.writeFieldBegin(PARAM_FIELD);
            param.write(out);
        }
        out.writeByte(TType.STOP);
    }
}
