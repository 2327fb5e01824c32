/*
 * Dispatches clicks for many unrelated screens through one View.OnClickListener type: kind, set at
 * construction, selects the handler, and target is cast to the object that handler needs. A kind
 * and target of mismatched types throw ClassCastException on click. Every kind other than 0 to 11
 * opens another transcription history screen with a boolean extra set.
 */
package com.evernote.engine.gnome

import android.content.Intent
import android.view.View
import com.evernote.ui.note.history.VersionDetailBottomDialog
import com.evernote.ui.widget.SortPopupWindow
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.library.MyLibraryFragment
import com.obnevio.privatelock.ui.fragment.PLForgetPwdFragment
import com.obnevio.peltelio.comment.dialog.MentionListDialog
import com.obnevio.task.calendar.view.DatePickCalendarView
import com.obnevio.task.task.TaskSetUpActivity
import com.obnevio.wallet.TranscriptionHistoryActivity

/** Click listener shared by several screens; [kind] selects the action run on [target]. */
class DialogClickListener(
    val target: Any?,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> GnomeTrialPaymentSuccessDialog.onGotItClick(target as GnomeTrialPaymentSuccessDialog, view)
            // dismissAllowingStateLoss lets the dialog close even after its host has saved state,
            // where a plain dismiss could throw.
            1 -> (target as VersionDetailBottomDialog).dismissAllowingStateLoss()
            2 -> (target as SortPopupWindow).dismiss()
            3 -> (target as BindMobileAIPreviewGuideFragment).onBindClick(view)
            4 -> BindMobileFragment.onBindClick(target as BindMobileFragment, view)
            5 -> TTSControllerView.onForwardClick(target as TTSControllerView, view)
            6 -> RalveRixNotebookSelectorFragment.onConnectClick(target as RalveRixNotebookSelectorFragment, view)
            7 -> MyLibraryFragment.onSyncClicked(target as MyLibraryFragment, view)
            8 -> PLForgetPwdFragment.onBackClicked(target as PLForgetPwdFragment, view)
            9 -> (target as MentionListDialog).dismissAllowingStateLoss()
            10 -> DatePickCalendarView.onPrevMonthClick(target as DatePickCalendarView, view)
            11 -> (target as TaskSetUpActivity).onDueClick()
            else -> (target as TranscriptionHistoryActivity).run {
                // Launches a fresh instance of the same activity class from the current one, so
                // the new screen opens on top of the current history screen.
                val intent = Intent(this, TranscriptionHistoryActivity::class.java)
                // This boolean extra is the only difference between this launch and a plain launch
                // of the activity.
                intent.putExtra("extra_only_show_invalid", true)
                startActivity(intent)
            }
        }
    }
}
