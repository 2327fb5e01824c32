package com.evernote.ui.widget

import android.os.Bundle
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.R

/**
 * The "user education" settings screen: the switch that turns the educational cards (tips) off.
 */
class UserEducationPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.user_education_preferences)
    }
}
