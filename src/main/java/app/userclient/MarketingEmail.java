package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import utility.MarketingEmailType;

/**
 * A marketing mail the user asks the service to send.
 */
public class MarketingEmail implements TBase<MarketingEmail> {

    private static final TField MARKETING_EMAIL_TYPE_FIELD = new TField("marketingEmailType", TType.I32, (short) 1);

    private MarketingEmailType marketingEmailType;

    public void setMarketingEmailType(MarketingEmailType marketingEmailType) {
        this.marketingEmailType = marketingEmailType;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1: {
                    if (field.type == TType.I32) {
                        marketingEmailType = MarketingEmailType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (marketingEmailType != null) {
            out.writeFieldBegin(MARKETING_EMAIL_TYPE_FIELD);
            out.writeI32(marketingEmailType.getValue());
        }
        out.writeByte(TType.STOP);
    }
}
