/*
 * Provides the one shared CollectFlags object, with both test flags under fixed preference keys
 * and defaulting to false.
 */
package com.evernote.prefs

import com.evernote.AppPrefs.TestBooleanPref

object CollectFlagsDefaults : CollectFlags {
    override val shortOnboardingDelayEnabled =
        TestBooleanPref("COLLECT_SHORT_ONBOARDING_DELAY_ENABLED", false)

    override val disableReleaseTypeCheck =
        TestBooleanPref("COLLECT_DISABLE_RELEASE_TYPE_CHECK", false)
}
