package promotion;

import android.content.Context;

import java.text.DateFormat;
import java.util.Date;

import rpc.MarketingPromotion;

/**
 * A perk row of the promotion list: the user store's {@link MarketingPromotion} with its end date
 * already formatted for display.
 */
public class PromotionInfo {

    private final MarketingPromotion promotion;
    private final String dueDate;

    public PromotionInfo(MarketingPromotion promotion, DateFormat dueDateFormat) {
        this.promotion = promotion;
        this.dueDate = promotion.getDueDate() > 0 ? dueDateFormat.format(new Date(promotion.getDueDate())) : "";
    }

    /** Formats the end date with the user's date format. */
    public static PromotionInfo from(Context context, MarketingPromotion promotion) {
        return new PromotionInfo(promotion, android.text.format.DateFormat.getDateFormat(context));
    }

    public String getPid() {
        return promotion.getPid();
    }

    public String getUrl() {
        return promotion.getUrl();
    }

    public String getEventLabel() {
        return promotion.getEventLabel();
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getBackGroundColor() {
        return promotion.getBackGroundColor();
    }

    public String getDarkModebackGroundColor() {
        return promotion.getDarkModebackGroundColor();
    }

    public String getPageBannerX2Url() {
        return promotion.getPageBannerX2Url();
    }

    public String getDarkModePageBannerX2Url() {
        return promotion.getDarkModePageBannerX2Url();
    }
}
