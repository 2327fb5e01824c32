/*
 * Declares the two test-only boolean flags that WorkspaceFlags.test() hands out.
 */
package com.evernote.prefs

import com.evernote.AppPrefs.TestBooleanPref

interface CollectFlags {
    val shortOnboardingDelayEnabled: TestBooleanPref
    val disableReleaseTypeCheck: TestBooleanPref
}
