package rpc;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * A marketing promotion the user store offers: its id, link and event label, banners (light and dark,
 * two sizes), colours and end date.
 */
public class MarketingPromotion implements TBase<MarketingPromotion> {

    private static final TField PID_FIELD = new TField("pid", TType.STRING, (short) 1);
    private static final TField URL_FIELD = new TField("url", TType.STRING, (short) 2);
    private static final TField EVENT_LABEL_FIELD = new TField("eventLabel", TType.STRING, (short) 3);
    private static final TField PAGE_BANNER_URL_FIELD = new TField("pageBannerUrl", TType.STRING, (short) 4);
    private static final TField PAGE_BANNER_X2_URL_FIELD = new TField("pageBannerX2Url", TType.STRING, (short) 5);
    private static final TField DARK_MODE_PAGE_BANNER_URL_FIELD = new TField("darkModePageBannerUrl", TType.STRING, (short) 6);
    private static final TField DARK_MODE_PAGE_BANNER_X2_URL_FIELD = new TField("darkModePageBannerX2Url", TType.STRING, (short) 7);
    private static final TField BACK_GROUND_COLOR_FIELD = new TField("backGroundColor", TType.STRING, (short) 8);
    private static final TField DARK_MODEBACK_GROUND_COLOR_FIELD = new TField("darkModebackGroundColor", TType.STRING, (short) 9);
    private static final TField DUE_DATE_FIELD = new TField("dueDate", TType.I64, (short) 10);

    private String pid;
    private String url;
    private String eventLabel;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    private String darkModePageBannerUrl;
    private String darkModePageBannerX2Url;
    private String backGroundColor;
    private String darkModebackGroundColor;
    private long dueDate;
    private boolean dueDateIsSet;

    public String getPid() {
        return pid;
    }

    public String getUrl() {
        return url;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    public String getDarkModePageBannerUrl() {
        return darkModePageBannerUrl;
    }

    public String getDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public String getDarkModebackGroundColor() {
        return darkModebackGroundColor;
    }

    public long getDueDate() {
        return dueDate;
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
                        pid = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 2: {
                    if (field.type == TType.STRING) {
                        url = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 3: {
                    if (field.type == TType.STRING) {
                        eventLabel = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 4: {
                    if (field.type == TType.STRING) {
                        pageBannerUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 5: {
                    if (field.type == TType.STRING) {
                        pageBannerX2Url = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 6: {
                    if (field.type == TType.STRING) {
                        darkModePageBannerUrl = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 7: {
                    if (field.type == TType.STRING) {
                        darkModePageBannerX2Url = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 8: {
                    if (field.type == TType.STRING) {
                        backGroundColor = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 9: {
                    if (field.type == TType.STRING) {
                        darkModebackGroundColor = in.readString();
                    } else {
                        TProtocolUtil.skip(in, field.type, Integer.MAX_VALUE);
                    }
                    break;
                }
                case 10: {
                    if (field.type == TType.I64) {
                        dueDate = in.readI64();
                        dueDateIsSet = true;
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
        if (pid != null) {
            out.writeFieldBegin(PID_FIELD);
            out.writeString(pid);
        }
        if (url != null) {
            out.writeFieldBegin(URL_FIELD);
            out.writeString(url);
        }
        if (eventLabel != null) {
            out.writeFieldBegin(EVENT_LABEL_FIELD);
            out.writeString(eventLabel);
        }
        if (pageBannerUrl != null) {
            out.writeFieldBegin(PAGE_BANNER_URL_FIELD);
            out.writeString(pageBannerUrl);
        }
        if (pageBannerX2Url != null) {
            out.writeFieldBegin(PAGE_BANNER_X2_URL_FIELD);
            out.writeString(pageBannerX2Url);
        }
        if (darkModePageBannerUrl != null) {
            out.writeFieldBegin(DARK_MODE_PAGE_BANNER_URL_FIELD);
            out.writeString(darkModePageBannerUrl);
        }
        if (darkModePageBannerX2Url != null) {
            out.writeFieldBegin(DARK_MODE_PAGE_BANNER_X2_URL_FIELD);
            out.writeString(darkModePageBannerX2Url);
        }
        if (backGroundColor != null) {
            out.writeFieldBegin(BACK_GROUND_COLOR_FIELD);
            out.writeString(backGroundColor);
        }
        if (darkModebackGroundColor != null) {
            out.writeFieldBegin(DARK_MODEBACK_GROUND_COLOR_FIELD);
            out.writeString(darkModebackGroundColor);
        }
        if (dueDateIsSet) {
            out.writeFieldBegin(DUE_DATE_FIELD);
            out.writeI64(dueDate);
        }
        out.writeByte(TType.STOP);
    }
}
