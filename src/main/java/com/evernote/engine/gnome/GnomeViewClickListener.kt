package com.evernote.engine.gnome

import android.view.View
import com.evernote.ui.HelpPreferenceFragment

/**
 * Clicks on GnomeWebViewActivity's error view, by kind. Kind 0 is the feedback button: it opens
 * the feedback form, as the help settings' feedback entry does.
 */
class GnomeViewClickListener(
        private val activity: GnomeWebViewActivity,
        private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> HelpPreferenceFragment.launchFeedback(activity)
        }
    }
}
