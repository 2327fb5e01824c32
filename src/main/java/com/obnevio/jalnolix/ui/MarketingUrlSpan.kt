/*
 * Opens a terms-style web page in an external viewer when a text span is tapped. It picks a base
 * URL, passes it through Constants.getServiceTermsUrl, logs the result under the fragment's class
 * name and starts an ACTION_VIEW intent from the fragment.
 */
package com.obnevio.jalnolix.ui

import android.content.Intent
import android.net.Uri
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import com.evernote.constants.Constants
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.AccountUtils

/**
 * 打开marketingURL网页。
 */
class MarketingUrlSpan(private val fragment: GraphAuthFragment) : ClickableSpan() {
    override fun onClick(widget: View) {
        val url: String?
        if (AccountUtils.accountManager().isLoggedIn() && BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {
            url = BootstrapManager.getInstance().getSelectedBootstrapProfile()!!.getSettings()
                .getMarketingUrl()
        } else {
            // Otherwise the configured landing_disclaimer_url is used, with the literal as its
            // default.
            url = app.config2.ConfigManager.getInstance()
                .getValue("landing_disclaimer_url", "https://www.landing.example")
        }
        val loc = Constants.getServiceTermsUrl(url)
        val logTag = fragment.javaClass.simpleName
        // Logging happens only when INFO is enabled for that tag.
        if (Log.isLoggable(logTag, Log.INFO)) Log.i(
            logTag,
            if (loc == null) "null" else loc.toString()
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(loc))
        fragment.startActivity(intent)
    }
}
