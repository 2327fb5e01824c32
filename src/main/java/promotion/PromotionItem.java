package promotion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import rpc.MarketingPromotion;

/**
 * A promotion of the perk list that the app builds itself rather than the user store returning it:
 * the config's top banner ("promotion_top_activity", PromotionFetchTask), set field by field from
 * the config's strings. It stands in the list among the store's promotions.
 */
public class PromotionItem extends MarketingPromotion {

    private String url;
    private String eventLabel;
    private String pageBannerUrl;
    private String pageBannerX2Url;
    private String backGroundColor;
    private long dueDate;

    @Override
    public String getPid() {
        return eventLabel;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getEventLabel() {
        return eventLabel;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }

    @Override
    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    @Override
    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    @Override
    public String getBackGroundColor() {
        return backGroundColor;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /** The end of the promotion in milliseconds, 0 when the config gave none or an unreadable one. */
    @Override
    public long getDueDate() {
        return dueDate;
    }

    /**
     * The end of the promotion as the config writes it: milliseconds since the epoch, or a date
     * "yyyy-MM-dd" (with an optional " HH:mm:ss"). Anything else leaves no end date.
     */
    public void setDueDate(String dueDate) {
        this.dueDate = parseDueDate(dueDate);
    }

    static long parseDueDate(String value) {
        if (value == null) {
            return 0L;
        }
        String text = value.trim();
        if (text.isEmpty()) {
            return 0L;
        }
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException ignored) {
            // not a number: a date then
        }
        String[] patterns = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                format.setLenient(false);
                return format.parse(text).getTime();
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return 0L;
    }
}
