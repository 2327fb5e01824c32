package deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.evernote.client.Account2
import com.evernote.engine.ProxyIntentActivity
import com.evernote.engine.gnome.GnomeFreeTrialActivity
import com.evernote.util.AccountUtils
import com.xiaojinzi.component.Component
import com.xiaojinzi.component.impl.Router

/**
 * Opens the app's deep links ("obnevio://host/path?query", "evernote://...") through the app's
 * router: a link is supported when a route is registered for its address ("scheme:/host/path"),
 * and its intent starts ProxyIntentActivity, which forwards the address and the link's query
 * parameters to that route. Routes read the original link from the DEEP_LINK_URL extra.
 */
object DeepLinkHelper {

    private const val EXTRA_DEEP_LINK_URL = "DEEP_LINK_URL"

    /** Actions of a purchase-screen ("choice") link, as getActionForLink returns them. */
    private const val ACTION_START_PURCHASE = 3
    private const val ACTION_FREE_TRIAL = 4
    private const val ACTION_UNKNOWN = 5

    /** The route address of a link, "scheme:/host/path", or null when it is no absolute URI. */
    private fun routeAddress(uri: Uri): String? {
        val scheme = uri.scheme ?: return null
        val host = uri.host
        return scheme + ":" + (if (host.isNullOrEmpty()) "" else "/$host") + (uri.path ?: "")
    }

    private fun routeAddress(url: String?): String? =
        if (url.isNullOrBlank()) null else routeAddress(Uri.parse(url.trim()))

    @JvmStatic
    fun isDeepLinkSupported(url: String?): Boolean {
        val address = routeAddress(url) ?: return false
        return Component.findRoute(address) != null
    }

    @JvmStatic
    fun getIntentForDeepLink(account: Account2?, context: Context, url: String): Intent {
        val uri = Uri.parse(url.trim())
        val query = uri.encodedQuery
        val proxyUrl = (routeAddress(uri) ?: url) + (if (query.isNullOrEmpty()) "" else "?$query")
        val intent = Intent(context, ProxyIntentActivity::class.java)
            .putExtra(Router.KEY_PROXY_URL, proxyUrl)
            .putExtra(EXTRA_DEEP_LINK_URL, url)
        AccountUtils.accountManager().putAccountExtra(intent, account)
        return intent
    }

    /** Whether the link asks to open the app-update page. */
    @JvmStatic
    fun isUpdateUrl(url: String?): Boolean = routeAddress(url)?.endsWith(":/update") == true

    /** Whether the link is one of the purchase screen's ("choice/...") links. */
    @JvmStatic
    fun isPurchaseDeepLink(url: String?): Boolean = routeAddress(url)?.contains(":/choice/") == true

    @JvmStatic
    fun getActionForLink(url: String?): Int {
        val address = routeAddress(url) ?: return ACTION_UNKNOWN
        return when (address.substringAfter(":/choice/", "")) {
            "purchase" -> ACTION_START_PURCHASE
            "freetrial" -> ACTION_FREE_TRIAL
            else -> ACTION_UNKNOWN
        }
    }

    private fun queryParameter(url: String?, name: String): String? =
        if (url.isNullOrBlank()) null else Uri.parse(url.trim()).getQueryParameter(name)

    @JvmStatic
    fun getOfferCodeFromUrl(url: String?): String? = queryParameter(url, "offerCode")

    @JvmStatic
    fun getItemCodeFromUrl(url: String?): String? = queryParameter(url, "itemCode")

    @JvmStatic
    fun getInternalSkuForPurchaseFromUrl(url: String?): String? = queryParameter(url, "sku")

    /** The free-trial purchase screen for a purchase-screen link, with the link's offer and item. */
    @JvmStatic
    fun getGnomeFreeTrialIntent(context: Context, url: String): Intent =
        Intent(context, GnomeFreeTrialActivity::class.java)
            .putExtra("extra_offer_code", getOfferCodeFromUrl(url))
            .putExtra("extra_sku_code", getItemCodeFromUrl(url))
}
