package app.auth.rpc;

import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TType;

/** The arguments that the call getMarketingPromotionActivityEntry sends. */
class GetMarketingPromotionActivityEntryArgs {
    private static final TField LOCALE_FIELD = new TField("locale", TType.STRING, (short) 1);
    private static final TField ACTIVITYENTRYID_FIELD = new TField("activityEntryId", TType.STRING, (short) 2);

    private final String locale;
    private final String activityEntryId;

    GetMarketingPromotionActivityEntryArgs(String locale, String activityEntryId) {
        this.locale = locale;
        this.activityEntryId = activityEntryId;
    }

    /** Writes the call's arguments as a struct; null arguments are left out. */
    void write(TProtocol out) throws TException {
        if (locale != null) {
            out.writeFieldBegin(LOCALE_FIELD);
            out.writeString(locale);
        }
        if (activityEntryId != null) {
            out.writeFieldBegin(ACTIVITYENTRYID_FIELD);
            out.writeString(activityEntryId);
        }
        out.writeByte(TType.STOP);
    }
}
