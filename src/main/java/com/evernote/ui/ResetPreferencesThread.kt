package com.evernote.ui

import android.widget.Toast
import app.marketing.PromotionManager
import com.evernote.AppPrefs
import com.evernote.util.ToastUtils

/**
 * The test setting "reload_promo": forgets which promotions were clicked and fetches the account's marketing
 * promotion again.
 */
internal class ResetPreferencesThread(private val listener: PreferenceClickListener) : Thread() {

    override fun run() {
        AppPrefs.promoClickedIdsTable.remove()
        try {
            val refreshed = PromotionManager.refreshAndSaveMarketingCard(listener.activity.account)
            ToastUtils.show(if (refreshed) "Promotion reloaded" else "No promotion", Toast.LENGTH_LONG)
        } catch (e: Exception) {
            TestPreferenceActivity.logger.error("reload_promo", e)
            ToastUtils.show("Reloading the promotion failed", Toast.LENGTH_LONG)
        }
    }
}
