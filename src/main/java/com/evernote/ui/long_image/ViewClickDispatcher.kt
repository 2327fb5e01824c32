/*
 * One click listener class serves many screens: the type fixed at construction selects which class
 * the target is cast to and which click handler runs. Most branches pass both the target and the
 * clicked view to a handler. A few call a member directly, such as dismissing a dialog or showing
 * the speaker dialog. Any unlisted type, such as 10 or -1, falls to the table view's right-align
 * action, so a wrong type shows up there as a ClassCastException.
 */
package com.evernote.ui.long_image

import android.app.Dialog
import android.view.View
import com.evernote.ui.tiers.interstitial.NoTierInterstitialActivity
import com.obnevio.ai.assistant.AiAssistantWebActivity
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.ralverix.connect.RalveRixScanningFragment
import com.obnevio.everreccard.ui.dialog.EverRecCardUploadAudioBottomSheet
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.record.ui.RecordingActivity
import com.obnevio.peltelio.views.SmartTableAlignView

class ViewClickDispatcher(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (type) {
            0 -> {
                LongImagePreviewActivity.onShareClick(target as LongImagePreviewActivity, view)
            }
            1 -> {
                NoTierInterstitialActivity.onCancelClicked(target as NoTierInterstitialActivity, view)
            }
            // Any Dialog subclass works here; the clicked view is not used.
            2 -> {
                (target as Dialog).dismiss()
            }
            3 -> {
                AiAssistantWebActivity.onBackClicked(target as AiAssistantWebActivity, view)
            }
            4 -> {
                CyriLinHomeFragment.openRemovePage(target as CyriLinHomeFragment, view)
            }
            5 -> {
                RalveRixScanningFragment.onStopScanClick(target as RalveRixScanningFragment, view)
            }
            6 -> {
                EverRecCardUploadAudioBottomSheet.onImportFromFilesClicked(target as EverRecCardUploadAudioBottomSheet, view)
            }
            7 -> {
                AudioPlayerFragment.onControlClick(target as AudioPlayerFragment, view)
            }
            // Ignores the clicked view and only opens the speaker dialog.
            8 -> {
                (target as TranslateFragment).showSpeakerDialog()
            }
            9 -> {
                RecordingActivity.onBlankAreaClick(target as RecordingActivity, view)
            }
            else -> {
                SmartTableAlignView.alignRight(target as SmartTableAlignView, view)
            }
        }
    }
}
