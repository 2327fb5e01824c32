/*
 * One click handler serving two entrance screen buttons, chosen by the kind constant fixed at
 * construction. BUYING tracks a purchase analytics event, reads the purchase URL from
 * configuration and opens it in WebActivity; JUMP_TO_SCANNING hands off to
 * CalraZoEntranceActivity.launchNextPage.
 */
package com.obnevio.calrazo.ui

import android.net.Uri
import android.util.Log
import android.view.View
import com.evernote.client.analytics.AnalyticsTracker
import app.config2.ConfigManager as ConfigurationManager
import com.evernote.ui.WebActivity

/**
 * kind picks the action, BUYING or JUMP_TO_SCANNING; both need target to be an
 * CalraZoEntranceActivity, or the cast throws.
 */
class CalraZoClickListener(private val kind: Int, private val target: Any) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            BUYING -> {
                AnalyticsTracker.trackEvent("calrazo", "initial_page", "purchase", null)
                // The second argument to getValue is the fallback URL; the as String cast throws
                // if the stored value has another type.
                val purchaseUrl = ConfigurationManager.getInstance()
                        .getValue("everrec_purchase_url", "https://shop.example/detail") as String
                val logger = logging3.Timber
                if (logger.isLoggable(Log.INFO, null)) {
                    val message = "everscan purchaseUrl = " + purchaseUrl
                    logger.log(Log.INFO, null, null, "[SCAN_PEN] - " + message)
                }
                (target as CalraZoEntranceActivity)
                        .startActivity(WebActivity.newIntent(target, Uri.parse(purchaseUrl), null))
            }
            JUMP_TO_SCANNING -> {
                CalraZoEntranceActivity.launchNextPage(target as CalraZoEntranceActivity)
            }
            else -> {
                // Any kind other than the two constants throws.
                throw NullPointerException()
            }
        }
    }

    companion object {
        const val BUYING = 0
        const val JUMP_TO_SCANNING = 1
    }

}
