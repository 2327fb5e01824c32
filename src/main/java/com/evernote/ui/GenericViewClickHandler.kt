/*
 * Dispatches generic view clicks by the integer type given at construction, casting the stored
 * target to the class each branch needs. Most branches finish the target activity or forward the
 * target and view to a handler on its class. Two branches carry their own logic: one advances
 * text-to-speech playback before hiding its floating control, and one settles the offline-sync
 * state before hiding the sync cards. Types above 11 finish the task setup activity.
 */
package com.evernote.ui

import android.view.View
import com.obnevio.everhub.EverHubNoteCropActivity
import com.obnevio.ralverix.RalveRixCardManager.CardViews
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.everreccard.ui.EverRecCardDeviceActivity
import com.obnevio.everreccard.ui.template.EverRecCardAiSummaryTemplateActivity
import com.obnevio.everheadset.floatwindow.TtsPlayPauseFloatView
import com.obnevio.everheadset.tts.TtsManager
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.card.VocabularyCardDetailAdapter
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.peltelio.comment.dialog.ShareToMentionMembersDialog
import com.obnevio.task.task.TaskSetUpActivity
import com.evernote.ui.long_image.LongImagePreviewActivity
import offline.OfflineEventType

class GenericViewClickHandler(
    val target: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            // Same gift dialog launch as in the card handler, but with the note-it gift type.
            0 -> {
                val ref = (target as NewTierCarouselActivity)
                ref.startActivity(GiftRightDialogActivity.createIntent(
                    ref, GiftRightDialogActivity.GiftType.GIFT_TYPE_NOTE_IT))
            }
            1 -> LongImagePreviewActivity.onExpandClick(target as LongImagePreviewActivity, v!!)
            // Type 2 moves playback to the next item first and only then hides the floating
            // play/pause view.
            2 -> {
                val ref = (target as TtsPlayPauseFloatView)
                TtsManager.playNext()
                ref.hide()
            }
            3 -> (target as EverHubNoteCropActivity).finish()
            4 -> {
                val ref = (target as CardViews)
                // Type 4 works on the shared offline controller object, whose view model holds the
                // current sync event.
                val instance2 = RalveRixOfflineController
                val event = instance2.viewModel.currentState
                // With no current event, nothing is cancelled or cleared, but the cards are still
                // hidden below.
                if (event != null) {
                    // A sync that is still in progress is cancelled; any other current event is
                    // only cleared from the view model.
                    if (event === OfflineEventType.SYNC_OFFLINE_DATA_PROGRESS) {
                        instance2.cancelSync()
                    } else {
                        instance2.viewModel.clearCurrentState()
                    }
                }
                ref.hideCards()
            }
            5 -> CalraZoDetailMenu.onCancelClick(target as CalraZoDetailMenu, v!!)
            6 -> (target as EverRecCardDeviceActivity).onUnbindClick(v!!)
            7 -> EverRecCardAiSummaryTemplateActivity.onSpeakerLanguageClick(target as EverRecCardAiSummaryTemplateActivity, v!!)
            8 -> ScanDetailFragment.onSyncButtonClick(target as ScanDetailFragment, v!!)
            9 -> VocabularyCardDetailAdapter.onDictionaryClick(target as VocabularyCardDetailAdapter, v!!)
            10 -> NoteReviewActivity.onNextClick(target as NoteReviewActivity, v!!)
            11 -> ShareToMentionMembersDialog.onCancelClick(target as ShareToMentionMembersDialog, v!!)
            else -> (target as TaskSetUpActivity).finish()
        }
    }
}
