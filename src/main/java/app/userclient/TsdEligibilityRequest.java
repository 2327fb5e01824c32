package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How active the user has been, sent to ask whether a full-screen upsell is due.
 */
public class TsdEligibilityRequest implements TBase<TsdEligibilityRequest> {

    private static final TField NUM_SESSIONS_LAST7_DAYS_FIELD = new TField("numSessionsLast7Days", TType.I32, (short) 1);
    private static final TField NUM_SESSIONS_LAST30_DAYS_FIELD = new TField("numSessionsLast30Days", TType.I32, (short) 2);
    private static final TField NUM_DAYS_ACTIVE_LAST7_DAYS_FIELD = new TField("numDaysActiveLast7Days", TType.I32, (short) 3);
    private static final TField NUM_DAYS_ACTIVE_LAST30_DAYS_FIELD = new TField("numDaysActiveLast30Days", TType.I32, (short) 4);

    private int numSessionsLast7Days;
    private boolean numSessionsLast7DaysIsSet;
    private int numSessionsLast30Days;
    private boolean numSessionsLast30DaysIsSet;
    private int numDaysActiveLast7Days;
    private boolean numDaysActiveLast7DaysIsSet;
    private int numDaysActiveLast30Days;
    private boolean numDaysActiveLast30DaysIsSet;

    public void setNumSessionsLast7Days(int numSessionsLast7Days) {
        this.numSessionsLast7Days = numSessionsLast7Days;
        numSessionsLast7DaysIsSet = true;
    }

    public void setNumSessionsLast30Days(int numSessionsLast30Days) {
        this.numSessionsLast30Days = numSessionsLast30Days;
        numSessionsLast30DaysIsSet = true;
    }

    public void setNumDaysActiveLast7Days(int numDaysActiveLast7Days) {
        this.numDaysActiveLast7Days = numDaysActiveLast7Days;
        numDaysActiveLast7DaysIsSet = true;
    }

    public void setNumDaysActiveLast30Days(int numDaysActiveLast30Days) {
        this.numDaysActiveLast30Days = numDaysActiveLast30Days;
        numDaysActiveLast30DaysIsSet = true;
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
                        numSessionsLast7Days = in.readI32();
                        numSessionsLast7DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        numSessionsLast30Days = in.readI32();
                        numSessionsLast30DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.I32) {
                        numDaysActiveLast7Days = in.readI32();
                        numDaysActiveLast7DaysIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        numDaysActiveLast30Days = in.readI32();
                        numDaysActiveLast30DaysIsSet = true;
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
        if (numSessionsLast7DaysIsSet) {
            out.writeFieldBegin(NUM_SESSIONS_LAST7_DAYS_FIELD);
            out.writeI32(numSessionsLast7Days);
        }
        if (numSessionsLast30DaysIsSet) {
            out.writeFieldBegin(NUM_SESSIONS_LAST30_DAYS_FIELD);
            out.writeI32(numSessionsLast30Days);
        }
        if (numDaysActiveLast7DaysIsSet) {
            out.writeFieldBegin(NUM_DAYS_ACTIVE_LAST7_DAYS_FIELD);
            out.writeI32(numDaysActiveLast7Days);
        }
        if (numDaysActiveLast30DaysIsSet) {
            out.writeFieldBegin(NUM_DAYS_ACTIVE_LAST30_DAYS_FIELD);
            out.writeI32(numDaysActiveLast30Days);
        }
        out.writeByte(TType.STOP);
    }
}
