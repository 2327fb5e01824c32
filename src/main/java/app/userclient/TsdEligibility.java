package app.userclient;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;
import java.util.HashSet;
import java.util.Set;
import tsd.TsdTiming;
import tsd.TsdType;
import tsd.TsdVariation;

/**
 * Whether and how the service wants a full-screen upsell shown: type, timing, variation and how long
 * the answer holds.
 */
public class TsdEligibility implements TBase<TsdEligibility> {

    private static final TField SHOULD_SHOW_TSD_FIELD = new TField("shouldShowTsd", TType.BOOL, (short) 1);
    private static final TField TSD_TYPE_FIELD = new TField("tsdType", TType.I32, (short) 2);
    private static final TField TSD_TIMING_FIELD = new TField("tsdTiming", TType.SET, (short) 3);
    private static final TField TSD_VARIATION_FIELD = new TField("tsdVariation", TType.I32, (short) 4);
    private static final TField TIME_TO_LIVE_FIELD = new TField("timeToLive", TType.I64, (short) 5);

    private boolean shouldShowTsd;
    private boolean shouldShowTsdIsSet;
    private TsdType tsdType;
    private Set<TsdTiming> tsdTiming;
    private TsdVariation tsdVariation;
    private long timeToLive;
    private boolean timeToLiveIsSet;

    public boolean isShouldShowTsd() {
        return shouldShowTsd;
    }

    public void setShouldShowTsd(boolean shouldShowTsd) {
        this.shouldShowTsd = shouldShowTsd;
        shouldShowTsdIsSet = true;
    }

    public TsdType getTsdType() {
        return tsdType;
    }

    public void setTsdType(TsdType tsdType) {
        this.tsdType = tsdType;
    }

    public boolean isSetTsdType() {
        return tsdType != null;
    }

    public Set<TsdTiming> getTsdTiming() {
        return tsdTiming;
    }

    public void setTsdTiming(Set<TsdTiming> tsdTiming) {
        this.tsdTiming = tsdTiming;
    }

    public boolean isSetTsdTiming() {
        return tsdTiming != null;
    }

    public TsdVariation getTsdVariation() {
        return tsdVariation;
    }

    public void setTsdVariation(TsdVariation tsdVariation) {
        this.tsdVariation = tsdVariation;
    }

    public boolean isSetTsdVariation() {
        return tsdVariation != null;
    }

    public long getTimeToLive() {
        return timeToLive;
    }

    public void setTimeToLive(long timeToLive) {
        this.timeToLive = timeToLive;
        timeToLiveIsSet = true;
    }

    public boolean isSetTimeToLive() {
        return timeToLiveIsSet;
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
                    if (field.type == TType.BOOL) {
                        shouldShowTsd = in.readBool();
                        shouldShowTsdIsSet = true;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.I32) {
                        tsdType = TsdType.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.SET) {
                        int n0 = in.readSetBegin().size;
                        Set<TsdTiming> c0 = new HashSet<>(n0);
                        for (int i0 = 0; i0 < n0; i0++) {
                            c0.add(TsdTiming.findByValue(in.readI32()));
                        }
                        tsdTiming = c0;
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.I32) {
                        tsdVariation = TsdVariation.findByValue(in.readI32());
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.I64) {
                        timeToLive = in.readI64();
                        timeToLiveIsSet = true;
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
        if (shouldShowTsdIsSet) {
            out.writeFieldBegin(SHOULD_SHOW_TSD_FIELD);
            out.writeBool(shouldShowTsd);
        }
        if (tsdType != null) {
            out.writeFieldBegin(TSD_TYPE_FIELD);
            out.writeI32(tsdType.getValue());
        }
        if (tsdTiming != null) {
            out.writeFieldBegin(TSD_TIMING_FIELD);
            out.writeByte(TType.I32);
            out.writeI32(tsdTiming.size());
            for (TsdTiming e0 : tsdTiming) {
                out.writeI32(e0.getValue());
            }
        }
        if (tsdVariation != null) {
            out.writeFieldBegin(TSD_VARIATION_FIELD);
            out.writeI32(tsdVariation.getValue());
        }
        if (timeToLiveIsSet) {
            out.writeFieldBegin(TIME_TO_LIVE_FIELD);
            out.writeI64(timeToLive);
        }
        out.writeByte(TType.STOP);
    }
}
