package com.obnevio.home.view.headericon

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import app.config2.ConfigManager
import deeplink.DeepLinkHelper
import org.json.JSONObject

class CourseEntranceItem : HeaderIcon() {

    init {
        configKey = "home_top_course_entrance"
    }

    override fun onClick(view: View) {
        // Reads the deeplink field of the JSON config value. An empty value or field, bad JSON or any
        // exception ends the click without doing anything.
        val deepLink = try {
            ConfigManager.getInstance().getValue("home_top_course_entrance", "").let {
                if (!TextUtils.isEmpty(it)) {
                    JSONObject(it).optString("deeplink").ifEmpty { null }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return

        val context = view.context

        try {
            // Supported deep links open in the app for the current account; anything else opens in
            // WebActivity.
            if (DeepLinkHelper.isDeepLinkSupported(deepLink)) {
                context.startActivity(DeepLinkHelper.getIntentForDeepLink(AccountUtils.accountManager().currentAccount(), context, deepLink))
            } else {
                context.startActivity(WebActivity.createCookieIntent(context, Uri.parse(deepLink), true))
            }
        } catch (e: Exception) {
            // A failed launch only shows a toast; the click is still tracked afterwards.
            ToastUtils.show(R.string.something_went_wrong_title, Toast.LENGTH_LONG)
        }

        Tracker.trackEvent(
            "top_entrance",
            "course",
            "course",
            null
        )
    }

    /**
     * Shown only when a config value exists, for a China account that is not a business account,
     * as the home header's other entrances.
     */
    override fun shouldShowIcon(key: String?): Boolean {
        return !TextUtils.isEmpty(key) && !account.accountInfo.isBusinessAccount() && account.accountInfo.isChinaAccount()
    }
}
