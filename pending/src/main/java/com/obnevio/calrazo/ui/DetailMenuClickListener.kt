/*
 * Routes taps from the device detail menu by the type fixed at construction: 0 closes the menu and
 * opens the upgrade center, 1 shows the delete dialog, 2 opens the configured user guide in a web
 * view, and 3 only closes the menu.
 */
package com.obnevio.calrazo.ui

import android.net.Uri
import android.view.View
import com.evernote.client.analytics.AnalyticsTracker
import app.config2.ConfigManager as ConfigurationManager
import com.evernote.ui.WebActivity

class DetailMenuClickListener(private val type: Int, private val menu: CalraZoDetailMenu?) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                menu!!.dismiss()
                menu.showUpgradeCenter()
                AnalyticsTracker.trackEvent("calrazo", "details_page", "update_device", null)
            }

            1 -> menu!!.showDeleteDialog()
            2 -> {
                // The menu's context is read and the guide activity is started before dismiss is
                // called, so the menu is closed last. The guide URL has a built-in default for
                // when configuration gives none.
                val context = menu!!.requireContext()
                menu.startActivity(
                    WebActivity.createIntent(
                        context,
                        Uri.parse(
                            ConfigurationManager.getInstance().getValue(
                                "everrec_user_guide_url",
                                "https://shop.example/everrec/guide"
                            ) as String
                        ),
                        null
                    )
                )
                AnalyticsTracker.trackEvent("calrazo", "details_page", "instructions", null)
                menu.dismiss()
            }

            3 -> menu!!.dismiss()
        }
    }
}
