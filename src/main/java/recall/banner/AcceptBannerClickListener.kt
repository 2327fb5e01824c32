/*
 * Handles a tap on the recall banner. It reports an accepted_upsell event, marks the response as
 * clicked and saves it as JSON under the cache key that RecallBannerHelper reads. It then opens
 * the tier carousel screen for the PRO level, passing the offer code and the promo codes from that
 * response.
 */
package recall.banner

import android.content.Context
import android.view.View
import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.recall.bean.RecallUserInfoResponse
import app.image.ServiceLevel

class AcceptBannerClickListener(
    private val offerCode: String,
    private val hashMap: HashMap<String, String>,
    private val info: RecallUserInfoResponse,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(v: View) {
        Tracker.trackEvent(
            "auto_winback",
            "accepted_upsell",
            offerCode,
            null,
            hashMap
        )
        // The cached copy now has clickedBanner set, so while the offer's expirate stays the same,
        // the helper does not show this banner again.
        info.data.clickedBanner = true
        val toJson: String = Gson().toJson(info)
        AppPreferences.writeStringValue(
            "recall_banner_cache_key",
            toJson
        )
        val account = AccountUtils.accountManager().account
        context.startActivity(
            NewTierCarouselActivity.createTierIntentFull(
                account,
                context,
                NewTierCarouselActivity.TierCarouselOpaqueActivity::class.java,
                true,
                ServiceLevel.PRO,
                offerCode,
                info.data.promoCode,
                null,
                true,
                account.info().isNewTierCarouselEnabled,
                info.data.superPromoCode
            )
        )
    }
}
