/*
 * Preference screen that only inflates the version review entries from XML and adds no listeners.
 */
package com.evernote.ui.widget

import android.os.Bundle
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.R

class VersionReviewPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.version_review_preferences)
    }
}
