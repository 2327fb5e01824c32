/*
 * A stateless singleton that logs a user_setting event after each click, saying whether the
 * recommended-banner checkbox is now on or off.
 */
package com.evernote.ui.widget

import android.preference.Preference

import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteCheckBoxPreference

object RecommendedBannerClickListener : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference?): Boolean {

        // This listener suits only an EvernoteCheckBoxPreference; a null or other preference fails
        // this cast.
        val isChecked = (preference as EvernoteCheckBoxPreference).isChecked
        if (isChecked) {
            Tracker.trackEvent("user_setting", "Recommended_banner", "on", 0)
        } else {
            Tracker.trackEvent("user_setting", "Recommended_banner", "off", 0)
        }
        return true
    }
}
