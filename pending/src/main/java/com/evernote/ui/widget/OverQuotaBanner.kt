/*
 * Builds the over-quota banner on top of BannerHelper. The constructor stores the banner type and
 * looks up a plural formatter, and buildBanner then adds an image, title and description to the
 * base banner according to the premium flag. For premium accounts the description shows either the
 * billing reset date or a plural count from the billing-cycle helper; otherwise fixed quota
 * strings are used. getPaywallContext supplies the string the paywall is opened with, and a
 * discount promotion code takes the place of the context name when one exists.
 */
package com.evernote.ui.widget

import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import androidx.annotation.Nullable
import com.evernote.AppPrefs
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.plurals.PluralFormatter as PluralsFormatter
import app.image.ServiceLevel
import app.component.ComponentResolver
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.EvernoteFragment
import com.evernote.util.BillingCycleUtil as AccountQuotaUtil
import com.obnevio.R
import paywall.PayWallDiscountHelper

open class OverQuotaBanner<T : BetterFragmentActivity> internal constructor(activity: T, fragment: EvernoteFragment?, layoutContainer: ViewGroup?, premium: Boolean, bannerType: EvernoteBanner.BannerType?, private var contextName: String?) : BannerHelper<T>(activity, fragment, layoutContainer, premium) {

    private val pluralsFormatter: PluralsFormatter

    init {
        this.bannerType = bannerType
        // Resolved once through ComponentResolver from the activity and reused on every
        // buildBanner call.
        pluralsFormatter = ComponentResolver.getFromContext(activity, PluralFormatterProvider::class.java).formatter
    }

    /**
     * @return the over-quota banner, or null if the base banner could not be created
     */
    @Nullable
    override fun buildBanner(): EvernoteBanner? {
        val evernoteBanner = super.buildBanner() ?: return null

        val resources = activity.resources

        // set image
        evernoteBanner.setImage(R.drawable.vd_quota_upload_limit)

        // set header and description
        if (premium) {
            evernoteBanner.setTitle(resources.getString(R.string.premium_quota_reached_alert_title, AppPrefs.Companion.getServiceLevelName(ServiceLevel.PRO)))

            // Only exactly 0 switches to the reset-date message; any other value, for example 3,
            // fills the "N" placeholder of the plural string as the text "3".
            val jobsLeft = AccountQuotaUtil.getDaysRemainingInCycle(activity.account)
            val description = if (jobsLeft == 0) {
                // If there are no jobs left we tell the user when the quota resets
                val remDescTemplate = resources.getString(R.string.premium_quota_alert_with_reset_time)
                String.format(remDescTemplate, AccountQuotaUtil.getBillingDateText(activity, activity.account.info()))
            } else {
                pluralsFormatter.format(R.string.plural_premium_quota_reached_alert_msg, "N", "$jobsLeft")
            }
            evernoteBanner.setDescription(description)
            evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER)
        } else {
            evernoteBanner.setTitle(resources.getString(R.string.quota_reached_title))
            evernoteBanner.setDescription(resources.getString(R.string.quota_reached_detailed))
            evernoteBanner.setLowerBannerTextButtonsLayoutGravity(Gravity.CENTER)
        }
        return evernoteBanner
    }

    override fun getPaywallContext(): String {
        // A null contextName falls back to the fixed over-quota context; any non-null value is
        // used as given, even an empty one.
        var context: String = if (contextName == null) {
            "ctxt_overquota_banner_exceeded"
        } else {
            contextName!!
        }
        // A configured discount promotion code takes precedence over the context name
        val code = PayWallDiscountHelper.getPromotionCode("paywall_discount_quota")
        // TextUtils.isEmpty is true for both null and empty codes, so the !! is reached only for a
        // non-empty code.
        return if (!TextUtils.isEmpty(code)) code!! else context
    }
}
