/*
 * Header entrance shown only when its remote config is non-empty, the account is signed in and its
 * user info reports canUpgrade. A click reads the "fallback" field from that same config JSON. A
 * supported link opens as an in-app deep link for the current account, and any other link opens in
 * a WebActivity. A click event is tracked in every case, even when no link is found.
 */
package com.obnevio.home.view.headericon

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import app.config2.ConfigManager
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import deeplink.DeepLinkHelper
import org.json.JSONObject

class EarphoneEntranceIcon : HeaderIcon() {
    init {
        configKey = "home_top_earphone_entrance"
    }

    override fun shouldShowIcon(iconConfig: String?): Boolean {
        return !TextUtils.isEmpty(iconConfig)
           && account.isSignedIn()
            && account.userInfo.canUpgrade()
    }

    override fun onClick(view: View) {
        var deeplink: String? = null
        try {
            // The config is read again at click time. A missing key, unparsable JSON or a missing
            // "fallback" field leaves the link null or empty, so nothing opens.
            val configJson = ConfigManager.getInstance().getValue("home_top_earphone_entrance", "")
            if (!TextUtils.isEmpty(configJson)) {
                val json =   JSONObject(configJson)
                deeplink = json.optString("fallback")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (!deeplink.isNullOrEmpty()) {
            val context = view.context
            try {
                if (DeepLinkHelper.isDeepLinkSupported(deeplink)) {
                    view.context.startActivity(
                        DeepLinkHelper.getIntentForDeepLink(
                            AccountUtils.accountManager().currentAccount(),
                            context,
                            deeplink
                        )
                    )
                } else {
                    val intent = WebActivity.createCookieIntent(
                        context,
                        Uri.parse(deeplink),
                        true
                    )
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                // Any failure while building or starting the intent shows a generic error toast
                // instead of propagating.
                ToastUtils.show(R.string.something_went_wrong_title, Toast.LENGTH_LONG)
            }
        }
        Tracker.trackEvent(
            "top_entrance",
            "erji",
            "erji", null
        )
    }
}
