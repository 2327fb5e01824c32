/*
 * A single View.OnClickListener that serves many unrelated screens: levelCode picks a fixed
 * action, and target is cast to the type that action needs before the call. Codes 0 to 11 each map
 * to one screen type, and any other code finishes an AllowBackgroundDescActivity. A code paired
 * with the wrong target throws ClassCastException at click time, not at construction.
 */
package com.evernote.ui.expungeuser.fragment

import android.view.View
import android.widget.LinearLayout
import com.evernote.client.tracker.Tracker
import com.obnevio.ai.rec.ui.RecAiTidyupTypePicker
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.common.views.CreateNoteView
import com.obnevio.enmigrate.ENMigrateTipDialog
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.fragment.EMBookSearchFragment
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.ui.ScanDetailMenuFragment
import com.obnevio.everscan.ui.ScanTypeHolder
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.views.InsertLatexDialog
import com.obnevio.task.calendar.AllowBackgroundDescActivity

class ExpungeClickListener(
    val target: Any,
    val levelCode: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (levelCode) {
            0 -> {
                // Code 0 is the one ConfirmExpungeUserDialog registers on its confirm text.
                target as ConfirmExpungeUserDialog
                target.onConfirmClick(v)
            }
            1 -> {
                target as RecAiTidyupTypePicker
                target.onConfirmClicked(v)
            }
            2 -> {
                target as AppClipperBottomSheet
                target.onWechatGuideClick()
            }
            3 -> {
                target as CreateNoteView
                target.hideCreateMenu()
            }
            4 -> {
                target as ENMigrateTipDialog
                target.dismiss()
            }
            5 -> {
                target as EMBookSearchFragment
                EMExcerptEditActivity.startNewExcerpt(target.mActivity, false)
            }
            6 -> {
                target as RalveRixNotebookSelectorFragment
                RalveRixNotebookSelectorFragment.onSmartNotebookClick(target, v)
            }
            7 -> {
                target as ScanDetailMenuFragment
                // Posts the current scan type on the default RxBus, then tracks a delete_pen event
                // whose action is details_page_pro for Pro or Pro Plus types and details_page
                // otherwise, then dismisses the menu.
                com.obnevio.rxbus.RxBus.getDefault().post(ScanTypeHolder(target.everScanType))
                Tracker.trackEvent(
                    "EverSCAN",
                    if (target.everScanType.isProOrProPlus()) "details_page_pro" else "details_page", "delete_pen", 0
                )
                target.dismissAllowingStateLoss()
            }
            8 -> {
                target as LinearLayout
                // GONE also removes the layout's space, not just its drawing.
                target.visibility = View.GONE
            }
            9 -> {
                target as NoteReviewSettingActivity
                target.onReminderTimeClick()
            }
            10 -> {
                target as AiAssistantFragment
                target.onHelpClicked(v)
            }
            11 -> {
                target as InsertLatexDialog
                // The clicked view is asserted non-null here, so this code needs a real view
                // passed to onClick.
                target.showKeyboardMode(v!!)
            }
            else -> {
                // Any code outside 0 to 11, including negative codes, lands here.
                target as AllowBackgroundDescActivity
                target.finish()
            }
        }
    }
}
