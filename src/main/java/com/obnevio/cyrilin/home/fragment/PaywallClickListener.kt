/*
 * Click handler with two behaviours chosen by kind. Kind 0 closes an alert dialog and opens the
 * system location settings. Other kinds accept a recording-note upsell: they log and track the
 * offer, open the tier carousel for the current account and dismiss the paywall. Both paths cast
 * owner and model, so mismatched types throw.
 */
package com.obnevio.cyrilin.home.fragment

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.image.ServiceLevel
import app.lanlevel.MediaHelper
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.peltelio.voice.RecordingNotePaywallFragment
import com.obnevio.peltelio.voice.RecordingNotePaywallUiModel
import logging3.Timber as AppLog

/**
 * Kind 0 expects an AlertDialog owner and an CyriLinSwitchFragment model; any other kind
 * expects the recording paywall fragment and its UI model.
 */
class PaywallClickListener(
    val owner: Any,
    val model: Any,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val dialog = owner as AlertDialog
                val fragment = model as CyriLinSwitchFragment
                // The dialog is dismissed before the settings screen is launched through the
                // fragment.
                dialog.dismiss()
                fragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            else -> {
                // These casts run outside runCatching, so a type mismatch is not caught by the
                // failure handler below.
                val fragment = owner as RecordingNotePaywallFragment
                val model = model as RecordingNotePaywallUiModel
                kotlin.runCatching {
                    val category = model.category
                    val offerCode = model.offerCode
                    MediaHelper.logInfo("category: $category accepted offerCode: $offerCode")
                    Tracker.trackEvent(category, "accepted_upsell", offerCode, null)
                    val context = fragment.context
                    val launchOfferCode = model.offerCode
                    // Without a context the carousel is skipped, but the paywall is still
                    // dismissed below.
                    if (context != null) {
                        context.startActivity(
                            NewTierCarouselActivity.createIntent(
                                AccountUtils.accountManager().getCurrentAccount(),
                                context,
                                true,
                                ServiceLevel.PRO,
                                launchOfferCode
                            )
                        )
                    }
                    // Dismissal is the last step, so an exception earlier in the block leaves the
                    // paywall open and goes to onFailure.
                    fragment.dismissAllowingStateLoss()
                }.onFailure {
                    if (AppLog.isLoggable(6, null)) {
                        AppLog.log(
                            6,
                            null,
                            it,
                            "VoiceNotePaywallFragment" + "launchNewTierCarouselActivity " + "onFailure"
                        )
                    }
                }
            }
        }
    }
}
