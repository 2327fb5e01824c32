/*
 * Reports toggles of the recommended-banner checkbox preference to analytics. Each click logs a
 * user_setting event with "on" or "off" according to the checked state at click time and returns
 * true to mark the click handled.
 */
package com.evernote.ui.widget

import android.preference.Preference
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.ui.EvernoteCheckBoxPreference

internal object BannerSwitchListener : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(preference: Preference?): Boolean {
        // The cast throws for a null preference or any type other than EvernoteCheckBoxPreference.
        if ((preference as EvernoteCheckBoxPreference).isChecked) {
            AnalyticsTracker.trackEvent(
                "user_setting",
                "Recommended_banner",
                "on",
                0
            )
        } else {
            AnalyticsTracker.trackEvent(
                "user_setting",
                "Recommended_banner",
                "off",
                0
            )
        }
        return true
    }
}
