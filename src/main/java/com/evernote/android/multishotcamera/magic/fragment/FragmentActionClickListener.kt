/*
 * Routes a view click to one of many screens, dialogs, adapters or callbacks, all held as an
 * untyped target. The action code fixed at construction picks both the cast applied to that target
 * and the method it receives. The clicked view is passed on when that method takes one. Pairing a
 * code with a target of another type makes the click throw ClassCastException. Codes 0–17 have
 * their own branches, and every other value, negatives included, reaches the month-year picker
 * commit.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.payment.unpaid.RemindUnpaidCardHelper
import com.evernote.ui.expungeuser.activity.ExpungeUserActivity
import com.evernote.ui.templates.gallery.TemplateGalleryFragment
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.PdfAiChatActivity
import com.obnevio.ai.talk.fragment.TalkAiNoteListFragment
import com.obnevio.cyrilin.excerpt.activity.EMExcerptEditActivity
import com.obnevio.cyrilin.excerpt.adapter.EMBookListAdapterV2
import com.obnevio.cyrilin.excerpt.fragment.EMNewExcerptEntranceFragment
import com.obnevio.ralverix.activity.RalveRixContentBaseActivity
import com.obnevio.ralverix.view.adapter.RalveRixViewHelper
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.CalraZoPlusEntranceFragment
import com.obnevio.everscan.ui.search.VocabularySearchFragment
import com.obnevio.note.codeblock.CodeBlockMenuDialog
import com.obnevio.paywall.dialog.PayWallDialog
import com.obnevio.peltelio.activity.PelteLioWebActivity
import com.obnevio.peltelio.outline.ui.MindMapBlockBottomBar
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment
import com.obnevio.utils.AccountPrefs
import app.dialog2.MonthYearPickerDialog

/**
 * Shared click listener; [actionId] selects what [target] is and which action runs.
 */
class FragmentActionClickListener(val target: Any, val actionId: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when(actionId) {
            0 -> BaseScanFragment.onCancelClicked(target as BaseScanFragment, view)
            1 -> (target as RemindUnpaidCardHelper.UpsellCard).onAcceptClicked(view)
            2 -> (target as ExpungeUserActivity).onNextClick(view)
            3 -> with(target as TemplateGalleryFragment) {
                // The fragment's activity may be null once it is detached, and then the back press
                // is skipped.
                activity?.onBackPressed()
            }
            4 -> with (target as PdfAiChatActivity) {
                AiFeatureGate.openAiUrl(this, "https://www.notes-app.example/about/ai-mobile/")
            }
            5 -> with(target as TalkAiNoteListFragment) {
                // Dismissing while allowing state loss avoids the IllegalStateException a plain
                // dismiss can throw after the host has saved its state.
                dismissAllowingStateLoss()
            }

            6 -> (target as EMBookListAdapterV2).onCreateClick(view)

            7 -> with(target as EMNewExcerptEntranceFragment) {
                EMExcerptEditActivity.startNewExcerpt(mActivity, true)
            }

            8 -> (target as RalveRixContentBaseActivity).onSaveClick(view)

            9 -> with(target as ImageView) {
                // Forwards the click to the target image view, so that view's own listener runs.
                // The view clicked here is not passed along.
                performClick()
            }

            10 -> with (target as CalraZoPlusEntranceFragment) {
                // The connect event is logged before the branch, so it is recorded on both paths.
                Tracker.trackEvent("calrazo", "initial_page", "connect", null)
                CalraZoDeviceInfo.instance
                // The core screen opens only when the stored bind flag is true and the device meta
                // info is valid. The flag defaults to false when it is absent. Otherwise the
                // Bluetooth check and scan flow starts.
                if (AccountPrefs.getBoolean(Evernote.getAppContext(), "had_bind_calrazo_plus", false) && CalraZoDeviceInfo.isMetaInfoValid()) {
                    startActivity(Intent(requireContext(), CalraZoCoreActivity::class.java))
                    // Finishing the host after the launch removes this entry screen from the back
                    // stack. If the activity is already null, nothing is finished.
                    activity?.finish()
                } else {
                    RalveRixViewHelper.checkBleAndOpenScan(this)
                }
            }

            11 -> (target as VocabularySearchFragment).clearSearch(view)
            12 -> (target as CodeBlockMenuDialog).onLineWrapClick(view)
            13 -> (target as PayWallDialog).onOperateClick(view)
            14 -> with (target as PelteLioWebActivity) {
                onBackPressed()
            }
            // At runtime the cast checks only that the target is a no-argument function, because
            // its Unit return type is erased. The clicked view is not passed.
            15 -> (target as () -> Unit).invoke()
            16 -> (target as MindMapBlockBottomBar).onLinkClick(view)
            17 -> (target as TaskAIDialogFragment).onListShiftClick(view)
            else -> MonthYearPickerDialog.onCommitClick(target as MonthYearPickerDialog, view)
        }

    }
}
