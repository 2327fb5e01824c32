package deeplink

import android.content.Intent
import app.image.ServiceLevel
import com.evernote.billing.TransparentBillingActivity
import com.evernote.common.util.MarketUtils
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.evernote.util.resolveContext
import com.obnevio.main.activity.MainActivity
import com.obnevio.notebook.activity.NotebookActivity
import com.xiaojinzi.component.impl.RouterRequest
import offer.OfferType

/**
 * The intents of the app router's purchase and list routes (AppRouterGenerated). Each method does
 * what the route it is registered under asks (the route is named on each method); the request's
 * parameters are the link's query (offerCode, promoCode, activityCode, superPromoCode, itemCode).
 */
object PurchaseDeepLinks {

    private fun param(request: RouterRequest, name: String): String? = request.bundle?.getString(name)

    /** The tier screen opened at a level, with the link's offer, promo and activity codes. */
    private fun tierIntent(request: RouterRequest, level: ServiceLevel?, inSelection: Boolean): Intent =
        NewTierCarouselActivity.createIntent(
            AccountUtils.accountManager().currentAccount(), request.resolveContext(), inSelection, level,
            param(request, "offerCode"), param(request, "promoCode"), param(request, "activityCode"))

    /**
     * "allNotes" (evernote: allNotes = true; obnevio: homeTab = true) opens the home tab's note
     * list; "notebooks" (both false) opens the notebook list.
     */
    @JvmStatic
    fun getPurchaseIntent(request: RouterRequest, allNotes: Boolean, homeTab: Boolean): Intent {
        val context = request.resolveContext()
        return if (allNotes || homeTab) {
            Intent(context, MainActivity::class.java).putExtra("FRAGMENT_ID", 2100)
        } else {
            Intent(context, NotebookActivity::class.java)
                .putExtra("FRAGMENT_ID", 75)
                .putExtra("extra_is_from_graph", false)
                .putExtra("extra_from_nr_settings", false)
        }
    }

    /** "upgradeToPlus", "upgradeToPremium", "upgradeToProfessional": the tier screen at that level. */
    @JvmStatic
    fun getPurchaseIntentForLevel(request: RouterRequest, level: ServiceLevel): Intent =
        tierIntent(request, level, false)

    /** "super/paywall": the tier screen at the level, in selection mode when asked. */
    @JvmStatic
    fun getLevelIntent(request: RouterRequest, level: ServiceLevel, inSelection: Boolean): Intent =
        tierIntent(request, level, inSelection)

    /** "choice/purchase": buys the link's item directly when it names one, else the tier screen. */
    @JvmStatic
    fun getCalendarIntent(request: RouterRequest): Intent {
        val itemCode = param(request, "itemCode")
        return if (!itemCode.isNullOrEmpty()) {
            TransparentBillingActivity.createIntent(request.resolveContext(), itemCode, param(request, "offerCode"))
        } else {
            tierIntent(request, null, false)
        }
    }

    /** "evernote:/activityPaywall": the tier screen of the link's promotion (activity code). */
    @JvmStatic
    fun getTaskIntent(request: RouterRequest): Intent = tierIntent(request, null, false)

    /** "obnevio:/activityPaywall": as getTaskIntent. */
    @JvmStatic
    fun getUpdateIntent(request: RouterRequest): Intent = getTaskIntent(request)

    /** "blindbox/upgradeToPremium": the promotion's tier screen at Premium. */
    @JvmStatic
    fun getActivityPaywallIntent(request: RouterRequest): Intent = tierIntent(request, ServiceLevel.PREMIUM, false)

    /** "blindbox/upgradeToProfessional": the promotion's tier screen at Professional. */
    @JvmStatic
    fun getAipackIntent(request: RouterRequest): Intent = tierIntent(request, ServiceLevel.PRO, false)

    /** "blindbox/upgradeToPlus": the promotion's tier screen at Plus. */
    @JvmStatic
    fun getFreeTrialIntent(request: RouterRequest): Intent = tierIntent(request, ServiceLevel.PLUS, false)

    /** "blindbox/upgradeToSuperVip": the payment screen on its super VIP tab. */
    @JvmStatic
    fun getChannelsIntent(request: RouterRequest): Intent =
        MultiTabPaymentActivity.buildPaymentIntentWithTheme(
            request.resolveContext(), param(request, "offerCode"), param(request, "promoCode"),
            param(request, "superPromoCode"), OfferType.SUPER_VIP)

    /** "evernote:/update": opens the app's store page to update it (the route itself opens nothing). */
    @JvmStatic
    fun openDiscoveryList(request: RouterRequest) {
        MarketUtils.openMarket(request.resolveContext())
    }

    /** "obnevio:/update": as openDiscoveryList. */
    @JvmStatic
    fun openClipperEducation(request: RouterRequest) {
        openDiscoveryList(request)
    }
}
