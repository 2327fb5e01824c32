/*
 * Relays the privacy dialog's outcome to a QuickLoginActivity by clearing its dialog-showing flag,
 * then hiding the privacy view on accept or showing it on decline.
 */
package com.obnevio.cmicsso

import android.view.View
import com.obnevio.privacy.PrivacyListener

class QuickLoginPrivacyCallback internal constructor(private val activity: QuickLoginActivity) :
    PrivacyListener {
    override fun onAccepted() {
        QuickLoginActivity.setPrivacyDialogShowing(activity,false)
        // When getPrivacyView returns null, no visibility change happens.
        QuickLoginActivity.getPrivacyView(activity)?.visibility = View.GONE
    }

    override fun onDeclined() {
        QuickLoginActivity.setPrivacyDialogShowing(activity,false)
        QuickLoginActivity.getPrivacyView(activity)?.visibility = View.VISIBLE
    }
}
