/*
 * Handles a single View click by running one of many actions, chosen by the integer id fixed at
 * construction. Each use site creates the listener with its own target and id, and onClick casts
 * target to the type that id expects. Most cases close or leave the target screen. A few also
 * start a sync, open a note or log a tracking event.
 */
package com.evernote.payment

import android.content.Intent
import android.view.View
import com.obnevio.jalnolix.track.GraphTracker
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.dialog.AIPrivilegeListDialog
import com.obnevio.bindmobile.sample.BindSampleActivity
import com.obnevio.discoveryinxiang.EverHubAccountLogOffActivity
import com.obnevio.cyrilin.home.fragment.CyriLinSwitchFragment
import com.obnevio.cyrilin.scan.activity.CyriLinScanningActivity
import com.obnevio.cyrilin.scan.fragment.CyriLinScanningFragment
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.connect.guide.adapter.RalveRixTypeAdapter
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.everscan.ui.card.VocabularyCardDictionaryDetailAdapter
import com.obnevio.mindmap.activity.MindMapImagePreviewActivity
import com.obnevio.note.codeblock.CodeBlockLanguageDialog
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment

/**
 * Precondition: target must be an instance of the type its id expects, otherwise the cast throws
 * ClassCastException on click. Any id without its own case, including negatives and values above
 * 15, is handled as a TaskAIDialogFragment tips click.
 */
class PaymentClickListener(@JvmField val target: Any, @JvmField val id: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (id) {
            0 -> (target as YXAutoRenewalDialog).dismiss()
            1 -> (target as NewTierCarouselActivity).onBackPressed()
            2 -> (target as AIPrivilegeListDialog).dismiss()
            3 -> (target as BindSampleActivity).finish()
            4 -> (target as EverHubAccountLogOffActivity).finish()
            // Starts the scanning activity, using the fragment's own context as the Intent's
            // source.
            5 -> (target as CyriLinSwitchFragment).startActivity(
                Intent(
                    (target as CyriLinSwitchFragment).context,
                    CyriLinScanningActivity::class.java
                )
            )
            6 -> (target as CyriLinScanningFragment).stopScanAndFinish()
            // Sets mode 8 on the manager, then starts dot sync, then records the save event, in
            // that order.
            7 -> {
                RalveRixCardManager.setCurrentMode(target as RalveRixCardManager, 8)
                RalveRixOfflineController.startDotSync()
                Tracker.trackEvent("yx_pen", "homepage_page", "save_note", null)
            }
            8 -> RalveRixTypeAdapter.onItemClick(target as RalveRixTypeAdapter, v)
            9 -> VocabularyCardDictionaryDetailAdapter.onDetailItemClick(target as VocabularyCardDictionaryDetailAdapter, v)
            10 -> (target as MindMapImagePreviewActivity).finish()
            11 -> CodeBlockLanguageDialog.onClearSearchClicked(target as CodeBlockLanguageDialog, v)
            // Does nothing when the fragment has no link info. Otherwise it opens the link's
            // destination node, then tracks the click with the fragment's user id.
            12 -> {
                val link = (target as RelationDoubleNoteFragment).linkInfo
                if (link != null) {
                    (target as RelationDoubleNoteFragment).openNoteFromGraph(
                        link.destinationNodeGuid,
                        ""
                    )
                    GraphTracker.trackGraph(
                        "smart_rec_view",
                        "click_dotted_line_note",
                        (target as RelationDoubleNoteFragment).getUserId()
                    )
                }
            }
            13 -> (target as SingleThreadDialog).dismissAllowingStateLoss()
            // Logs the add event with the fragment's action map before hiding the formatting bar.
            14 -> {
                Tracker.trackEvent(
                    "peltelio_font",
                    "font_library",
                    "add",
                    (target as PelteLioFragment).createActionMap()
                )
                (target as PelteLioFragment).hideFormattingBar()
            }
            // Here target is a function with no arguments, and its return value is discarded.
            15 -> (target as Function0<*>).invoke()
            else -> TaskAIDialogFragment.onTipsClick(target as TaskAIDialogFragment, v)
        }
    }
}
