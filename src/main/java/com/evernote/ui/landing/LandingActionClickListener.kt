/*
 * Routes one View.OnClickListener class to fifteen different click handlers, chosen by the integer
 * kind fixed at construction. The target is stored untyped and cast to the class that its kind
 * expects, so pairing a kind with the wrong target throws ClassCastException only when the click
 * arrives. Several branches pass the target and the clicked view to a static handler on that
 * class. The others dismiss, finish or start an activity directly. Any kind outside 0 to 13 falls
 * through to RepeatCheckActivity.handleClick.
 */
package com.evernote.ui.landing

import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.WebActivity
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.ralverix.view.SelectFavoriteDialog
import com.obnevio.calrazo.ui.CalraZoAudioListFragment
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everreccard.helper.EverRecCardHomeCardHelper
import com.obnevio.everreccard.ui.dialog.EverRecCardGuideBottomSheet
import com.obnevio.everreccard.ui.voiceofflinemodel.VoiceOfflineModelActivity
import com.obnevio.freetrial.FreeTrialFragment
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.jalnolix.ui.BaseNodeGraphFragment
import com.obnevio.share.dialog.ShareNoteDialog
import com.obnevio.peltelio.activity.PelteLioWebActivity
import com.obnevio.peltelio.ai.view.AiComposer
import com.obnevio.task.calendar.EventAttendeeActivity
import com.obnevio.task.task.RepeatCheckActivity

/**
 * Shared click listener; [kind] selects which handler of [target] runs.
 */
class LandingActionClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                LandingActivityV7.onBackPressedFromPrivacy(target as LandingActivityV7, v)
            }
            1 -> {
                InnerDialog.onViewClick(target as InnerDialog, v)
            }
            2 -> {
                (target as SelectFavoriteDialog).onCancelClick(v)
            }
            3 -> {
                CalraZoAudioListFragment.onRecordClick(target as CalraZoAudioListFragment, v)
            }
            4 -> {
                CalraZoDeviceDetailFragment.onBuyClicked(target as CalraZoDeviceDetailFragment, v)
            }
            5 -> {
                // The helper's mActivity can be null, for example when it is not attached to a
                // screen; in that case this click does nothing.
                val activity = (target as EverRecCardHomeCardHelper).mActivity
                if (activity != null) {
                    PelteLioWebActivity.start(
                        activity,
                        "https://guide.company.example/docs/hardware/device.html#\u8fde\u63a5\u7535\u8111"
                    )
                }
            }
            6 -> {
                // The activity is launched from the sheet's context before the sheet is dismissed,
                // so that the context is still available. dismissAllowingStateLoss avoids the
                // exception a plain dismiss would throw after the host state has been saved.
                val sheet = target as EverRecCardGuideBottomSheet
                VoiceOfflineModelActivity.launch(sheet.context)
                sheet.dismissAllowingStateLoss()
            }
            7 -> {
                (target as AlertDialog).dismiss()
            }
            8 -> {
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the click arrives.
                val fragment = target as FreeTrialFragment
                fragment.startActivity(
                    WebActivity.createUriIntent(fragment.requireContext(), Uri.parse("https://www.company.example/legal/tos/"))
                )
            }
            9 -> {
                (target as NoteReviewSettingActivity).onNextBannerClick()
            }
            // This finishes the whole activity held in the fragment's mActivity field, not just
            // the fragment.
            10 -> {
                (target as BaseNodeGraphFragment).mActivity.finish()
            }
            11 -> {
                ShareNoteDialog.onUnpublishClick(target as ShareNoteDialog, v)
            }
            12 -> {
                AiComposer.onContinueClick(target as AiComposer, v)
            }
            13 -> {
                EventAttendeeActivity.onButtonClick(target as EventAttendeeActivity, v)
            }
            else -> {
                RepeatCheckActivity.handleClick(target as RepeatCheckActivity, v)
            }
        }
    }
}
