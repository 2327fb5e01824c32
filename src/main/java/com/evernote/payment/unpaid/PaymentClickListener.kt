/*
 * Routes a click to one of twelve actions chosen by kind, casting target to the type that action
 * needs. Each creator must pair a kind with a matching target, or the cast throws
 * ClassCastException. Most kinds forward the click to a static handler on the target's class. A
 * few do the work inline: opening the expired-task list, cancelling offline sync, or finishing a
 * floating menu. Kind 10 accepts any no-argument function.
 */
package com.evernote.payment.unpaid

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.task.util.AndroidUtils
import com.obnevio.R
import com.obnevio.ai.preview.fragment.StartAIPreviewGuideFragment
import com.obnevio.everheadset.ui.dialog.DistinguishSpeakerDialog
import com.obnevio.cyrilin.scan.fragment.CyriLinScanningFragment
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.calrazo.ui.CalraZoEntranceFragment
import com.obnevio.everreccard.ui.EverRecCardHomeActivity
import com.obnevio.noteReview.ui.NoteReviewPickerDialog
import com.obnevio.privatelock.widget.SwitchImageView
import com.obnevio.task.TaskActivity
import com.obnevio.task.calendar.FloatingMenuActivity

class PaymentClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as RemindUnpaidCardHelper.FreeTrialCard).dismiss()
            1 -> {
                // Opens TaskActivity on the list with the fixed guid "expired_task_id" and the
                // expired-task title, then records the click.
                val activity = target as TaskHomeActivity
                val title = activity.getString(R.string.task_expired)
                activity.startActivity(
                    AndroidUtils.newIntentWithExtras(
                        activity,
                        TaskActivity::class.java,
                        *arrayOf<Pair<String, Any?>>(
                            Pair("task_list_title_extra", title),
                            Pair("task_list_guid_extra", "expired_task_id"),
                            Pair("task_convert_extra", null)
                        )
                    )
                )
                Tracker.trackEvent("task", "task_homepage", "click_remind", null)
            }
            2 -> StartAIPreviewGuideFragment.onContinueClick(target as StartAIPreviewGuideFragment, v)
            3 -> DistinguishSpeakerDialog.onConfirmClick(target as DistinguishSpeakerDialog, v)
            4 -> CyriLinScanningFragment.onScanEntryClick(target as CyriLinScanningFragment, v)
            5 -> {
                val cardViews = target as RalveRixCardManager.CardViews
                // Sync is cancelled before the cards are hidden, and the cancel event is tracked
                // last.
                RalveRixOfflineController.cancelSync()
                cardViews.hideCards()
                Tracker.trackEvent("yx_pen", "homepage_page", "cancel", null)
            }
            6 -> CalraZoEntranceFragment.onOpenRecentClick(target as CalraZoEntranceFragment, v)
            7 -> EverRecCardHomeActivity.onActivateClick(target as EverRecCardHomeActivity, v)
            8 -> NoteReviewPickerDialog.onCancelClick(target as NoteReviewPickerDialog, v)
            9 -> SwitchImageView.onErrorClick(target as SwitchImageView, v)
            // The cast is unchecked at runtime, so any function type passes here; its return value
            // is dropped.
            10 -> (target as () -> Any?).invoke()
            else -> {
                // Every kind not matched above, including negative values, lands here.
                val activity = target as FloatingMenuActivity
                v.performHapticFeedback(6, 2)
                // Result code -1 is Activity.RESULT_OK; the extra tells the caller that menu item
                // 1 was chosen, and the activity closes right after.
                activity.setResult(-1, Intent().putExtra("RESULT_MENU_ITEM", 1))
                activity.finish()
            }
        }
    }

}
