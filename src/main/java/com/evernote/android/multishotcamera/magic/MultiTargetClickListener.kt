/*
 * Routes clicks from many screens through one View.OnClickListener. Each instance holds a target
 * object and a type number, and onClick casts the target to the class that number selects and runs
 * its action. If target and type don't match, the cast throws ClassCastException at click time
 * rather than at construction.
 */
package com.evernote.android.multishotcamera.magic

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.evernote.android.multishotcamera.magic.fragment.FleBusinessCardFragment
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.client.tracker.Tracker
import com.evernote.payment.YXAutoRenewalDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteInfoFragment
import com.obnevio.R
import com.obnevio.ai.chat.PdfAiChatActivity
import com.obnevio.everhub.EverHubPublishSuccessPageActivity
import com.obnevio.cyrilin.crop.ImageCropFragment
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.ralverix.view.penstyle.PenThickness
import com.obnevio.mindmap.MindMapMode2
import com.obnevio.note.codeblock.CodeBlockMenuDialog
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.noteReview.ui.NoteReviewLeadingDialog
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment
import com.obnevio.paywall.dialog.OcrPayWallDialog
import com.obnevio.privatelock.widget.LockPwdEditText
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment

class MultiTargetClickListener(@JvmField val target: Any, @JvmField val type: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Types 0 to 13 each have their own case. Any other value, including negatives, falls to
        // the TaskAIDialogFragment filter action.
        when (type) {
            0 -> FleBusinessCardFragment.dispatchClick(target as FleBusinessCardFragment, v)
            1 -> (target as YXAutoRenewalDialog).dismiss()
            2 -> NoteInfoFragment.onHistoryClick(target as NoteInfoFragment, v)
            3 -> PdfAiChatActivity.onCopyClick(target as PdfAiChatActivity, v)
            4 -> (target as EverHubPublishSuccessPageActivity).finish()
            5 -> ImageCropFragment.onCancelClicked(target as ImageCropFragment, v)
            6 -> {
                // Resets the offline-sync view model, records the close-button event, then hides
                // the cards.
                val cardViews = target as RalveRixCardManager.CardViews
                RalveRixOfflineController.viewModel.clearCurrentState()
                Tracker.trackEvent("yx_pen", "homepage_page", "sync_success_closebutton", null)
                cardViews.hideCards()
            }
            7 -> PenStyleManager.updateThickness(target as PenThickness)
            8 -> (target as CodeBlockMenuDialog).onCopyClick(v)
            9 -> {
                // The dialog is dismissed first. The review screen opens only if the dialog still
                // returns a context; otherwise nothing further happens.
                val dialog = target as NoteReviewLeadingDialog
                dialog.dismiss()
                val context = dialog.context
                if (context != null) {
                    val intent = Intent()
                    intent.setClass(context, NoteReviewActivity::class.java)
                    context.startActivity(intent)
                }
            }
            10 -> {
                val fragment = target as RelationDoubleNoteFragment
                // The event is tracked, tagged with the fragment's user id, before the link editor
                // opens.
                GraphTracker.trackGraph("smart_rec_view", "click_create_link", fragment.getUserId())
                fragment.startLinkEditActivity()
            }
            11 -> (target as OcrPayWallDialog).onUpgradeClicked(v)
            // Clears the password field found inside the LockPwdEditText view.
            12 -> (target as LockPwdEditText).findViewById<EditText>(R.id.et_lock_pwd_edittext).setText("")
            13 -> {
                val fragment = target as PelteLioFragment
                Tracker.trackEvent(
                    "peltelio_mindmap", "block_selection", "click_add_mindmap",
                    fragment.createActionMap()
                )
                // mActivity is cast to EvernoteFragmentActivity, so any other activity type throws
                // here.
                val activity = fragment.mActivity as EvernoteFragmentActivity
                val mode = MindMapMode2.MIND
                val noteGuid = fragment.getNoteGuid()
                when (mode) {
                    MindMapMode2.OUTLINE ->
                        MindMapBlockEditorFragment.show(activity, MindMapMode2.OUTLINE, true, null, noteGuid)
                    else -> MindMapBlockEditorFragment.show(activity, mode, true, null, noteGuid)
                }
            }
            else -> TaskAIDialogFragment.onFilterButtonClick(target as TaskAIDialogFragment, v)
        }
    }
}
