package rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * The entry of a marketing promotion activity, as the mine page's promotion row shows it
 * (PromotionLoadLambda): its title text and its icon at 2x. Other fields are skipped.
 */
public class MarketingPromotionEntry implements TBase<MarketingPromotionEntry> {
    private static final TField TEXT_FIELD = new TField("text", TType.STRING, (short) 1);
    private static final TField X2ICON_FIELD = new TField("x2icon", TType.STRING, (short) 2);

    private String text;
    private String x2icon;

    /** The entry's title; null when the reply has none. */
    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** The URL of the entry's icon at 2x; null when the reply has none. */
    public String getX2icon() {
        return x2icon;
    }

    public void setX2icon(String x2icon) {
        this.x2icon = x2icon;
    }

    @Override
    public void read(TProtocol in) throws TException {
        while (true) {
            TField field = in.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            switch (field.id) {
                case 1:
                    if (field.type == TType.STRING) {
                        text = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                case 2:
                    if (field.type == TType.STRING) {
                        x2icon = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                default:
                    TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
            }
        }
    }

    @Override
    public void write(TProtocol out) throws TException {
        if (text != null) {
            out.writeFieldBegin(TEXT_FIELD);
            out.writeString(text);
        }
        if (x2icon != null) {
            out.writeFieldBegin(X2ICON_FIELD);
            out.writeString(x2icon);
        }
        out.writeByte(TType.STOP);
    }
}
