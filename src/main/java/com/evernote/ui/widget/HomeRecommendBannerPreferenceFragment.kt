/*
 * Preference screen inflated from the home recommend banner XML. Clicks on the on/off entry go to
 * RecommendedBannerClickListener; if that key is not found, the listener is not attached.
 */
package com.evernote.ui.widget

import android.os.Bundle
import com.evernote.ui.EvernotePreferenceFragment
import com.obnevio.R

class HomeRecommendBannerPreferenceFragment : EvernotePreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addPreferencesFromResource(R.xml.home_recommend_banner_preferences)
        findPreference("HOME_RECOMMEND_BANNER_ON_OFF")?.run {
            onPreferenceClickListener = RecommendedBannerClickListener
        }
    }
}
