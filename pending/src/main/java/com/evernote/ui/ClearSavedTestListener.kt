/*
 * Clears the wrapped test's saved state when its preference is clicked, then reports the click as
 * handled.
 */
package com.evernote.ui

import android.preference.Preference
import com.evernote.client.gtm.tests.BaseTest

class ClearSavedTestListener(val baseTest: BaseTest) : Preference.OnPreferenceClickListener {
    override fun onPreferenceClick(pref: Preference): Boolean {
        baseTest.clearSavedTestState()
        return true
    }
}
