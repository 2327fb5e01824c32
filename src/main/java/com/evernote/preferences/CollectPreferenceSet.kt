/*
 * Declares two test boolean preferences that an implementation must supply.
 */
package com.evernote.preferences

import com.evernote.AppPrefs

interface CollectPreferenceSet {
    val disableReleaseTypeCheck: AppPrefs.TestBooleanPref

    val shortOnboardingDelayEnabled: AppPrefs.TestBooleanPref
}
