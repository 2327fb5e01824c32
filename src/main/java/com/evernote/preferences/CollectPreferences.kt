/*
 * Singleton that supplies both test flags as TestBooleanPref entries, each with its own key and a
 * default of false.
 */
package com.evernote.preferences

import com.evernote.AppPrefs

object CollectPreferences : CollectPreferenceSet {

    override val shortOnboardingDelayEnabled = AppPrefs.TestBooleanPref(
        "COLLECT_SHORT_ONBOARDING_DELAY_ENABLED",
        false
    )

    override val disableReleaseTypeCheck = AppPrefs.TestBooleanPref(
        "COLLECT_DISABLE_RELEASE_TYPE_CHECK",
        false
    )
}
