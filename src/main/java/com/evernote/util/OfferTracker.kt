package com.evernote.util

import android.content.Context
import android.preference.PreferenceManager
import com.evernote.Evernote

/**
 * Remembers the offer code a purchase flow was entered with, under the key of that flow (for
 * instance "action.tracker.upgrade_to_premium"), so the order sent later carries it.
 */
object OfferTracker {

    private const val UPGRADE_TO_PREMIUM = "action.tracker.upgrade_to_premium"

    /** Stores [offerCode] for [key]; a null code removes it. */
    @JvmStatic
    fun track(context: Context, offerCode: String?, key: String) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        if (offerCode == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, offerCode).apply()
        }
    }

    /** Stores [offerCode] for the premium upgrade flow. */
    @JvmStatic
    fun track(offerCode: String?) {
        val context = Evernote.getAppContext() ?: return
        track(context, offerCode, UPGRADE_TO_PREMIUM)
    }

    /** The offer code stored for [key], or null. */
    @JvmStatic
    fun getOffer(context: Context, key: String): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
}
