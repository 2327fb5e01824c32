/*
 * Builds the banner shown when the upload quota is reached. The constructor stores the action
 * listener and an optional context tag, and resolves a plural formatter from the activity.
 * createBanner fills in the illustration, title and body; for premium users these report the
 * upload limit and either the billing date or the days left in the cycle. getContextTag prefers a
 * quota promotion code, then the constructor's tag, then a fixed default.
 */
package com.evernote.ui.widget;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.util.BillingCycleUtil;
import com.obnevio.R;

import app.component.ComponentResolver;
import paywall.PayWallDiscountHelper;
import app.image.ServiceLevel;

public class QuotaLimitBanner<T extends BetterFragmentActivity> extends BannerHelper<T> {

    /**
     * Formats the plural days-left message; it is resolved once per banner from the activity's
     * components.
     */
    private final PluralFormatter quotaNumberFormatter;
    /**
     * Tag passed in at construction; null means the fixed default tag is used.
     */
    private String fallbackContextTag;

    QuotaLimitBanner(final T baseFragmentActivity,
                     final EvernoteFragment evernoteFragment,
                     final ViewGroup container,
                     final boolean isTabletInNoteView,
                     final EvernoteBanner.ActionListener listener,
                     String contextTag) {
        super(baseFragmentActivity, evernoteFragment, container, isTabletInNoteView);
        this.bannerListener = listener;
        fallbackContextTag = contextTag;
        quotaNumberFormatter = ComponentResolver.INSTANCE.getFromContext(baseFragmentActivity, PluralFormatterProvider.class).getFormatter();

    }

    @Nullable
    @Override
    public EvernoteBanner createBanner() {
        final EvernoteBanner evernoteBanner = super.createBanner();
        final Resources resources;

        // When the base class returns no banner, none is built here either.
        if (evernoteBanner == null) {
            return null;
        }

        resources = this.activity.getResources();
        evernoteBanner.setImage(R.drawable.vd_quota_upload_limit);

        if (isPremium) {
            //Premium user
            evernoteBanner.setTitle(resources.getString(R.string.premium_quota_reached_alert_title, AppPreferences.AccountLimitsCache.formatUploadLimit(ServiceLevel.PRO)));
            int daysLeft = BillingCycleUtil.getDaysRemainingInCycle(this.activity.getAccount());

            // With zero days left, the body shows the billing date text instead of a count.
            // Otherwise N is filled with the count, e.g. 3 days gives "3" in the plural message.
            if (daysLeft == 0) {
                evernoteBanner.setDescription(String.format(resources.getString(R.string.premium_quota_alert_with_reset_time), BillingCycleUtil.getBillingDateText(this.activity, this.activity.getAccount().getAccountInfo())));
            } else {
                evernoteBanner.setDescription(quotaNumberFormatter.format(R.string.plural_premium_quota_reached_alert_msg, "N", Integer.toString(daysLeft)));
            }

            //Set to center
            evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        } else {
            evernoteBanner.setTitle(resources.getString(R.string.quota_reached_title));
            evernoteBanner.setDescription(resources.getString(R.string.quota_reached_detailed));

            //Set to center
            evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER);
        }

        return evernoteBanner;
    }

    @Override
    protected String getContextTag() {
        // The fallback is chosen first, but a non-empty promotion code always wins over it.
        String contextTag = fallbackContextTag == null ? "ctxt_overquota_banner_exceeded" : fallbackContextTag;
        String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_quota");
        if (!TextUtils.isEmpty(promotionCode)) {
            return promotionCode;
        }
        return contextTag;
    }
}
