package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How often and when a promotion was last shown to the user.
 */
public class Promotion implements TBase<Promotion> {

    private static final TField PROMOTION_ID_FIELD = new TField("promotionId", TType.STRING, (short) 1);
    private static final TField SHOWN_COUNT_FIELD = new TField("shownCount", TType.I32, (short) 2);
    private static final TField TIME_LAST_SHOWN_FIELD = new TField("timeLastShown", TType.I64, (short) 3);

    private String promotionId;
    private int shownCount;
    private boolean shownCountIsSet;
    private long timeLastShown;
    private boolean timeLastShownIsSet;

    public String getPromotionId() {
        return promotionId;
    }

    public int getShownCount() {
        return shownCount;
    }

    public long getTimeLastShown() {
        return timeLastShown;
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
                    if (field.type == TType.STRING) {
                        promotionId = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        shownCount = in.readI32();
                        shownCountIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I64) {
                        timeLastShown = in.readI64();
                        timeLastShownIsSet = true;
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
        if (promotionId != null) {
            out.writeFieldBegin(PROMOTION_ID_FIELD);
            out.writeString(promotionId);
        }
        if (shownCountIsSet) {
            out.writeFieldBegin(SHOWN_COUNT_FIELD);
            out.writeI32(shownCount);
        }
        if (timeLastShownIsSet) {
            out.writeFieldBegin(TIME_LAST_SHOWN_FIELD);
            out.writeI64(timeLastShown);
        }
        out.writeByte(TType.STOP);
    }
}
