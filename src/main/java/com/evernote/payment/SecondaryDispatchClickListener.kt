/*
 * Second click dispatcher in the same style. handlerId picks a branch, and the target is cast to
 * that branch's type. The click then dismisses a dialog, starts a screen, runs a callback or
 * forwards to a static handler. Ids 0 through 11 are mapped, and every other id goes to
 * EventOperationDialog's confirm handler. A wrong pairing surfaces as ClassCastException only when
 * the view is clicked.
 */
package com.evernote.payment

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.GiftRightDialogActivity
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.widget.VocabularySortPopupWindow
import com.obnevio.ai.preview.fragment.SetOccupationAIPreviewGuideFragment
import com.obnevio.ai.talk.dialog.TalkAiTargetDialog
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.everreccard.ui.voiceofflinemodel.VoiceOfflineModelActivity
import com.obnevio.everscan.audiolist.AudioListActivity
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog
import app.dialog2.EventOperationDialog
import app.functional.UnaryFunction

class SecondaryDispatchClickListener(val target: Any, val handlerId: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (handlerId) {
            0 -> {
                (target as ViVoDialog).dismiss()
            }

            1 -> {
                // The activity both builds the intent and starts it, always with
                // GIFT_TYPE_VERSE_SVIP. The clicked view is not used.
                val newTierCarouselActivity = target as NewTierCarouselActivity
                newTierCarouselActivity.startActivity(
                    GiftRightDialogActivity.createIntent(
                        newTierCarouselActivity,
                        GiftRightDialogActivity.GiftType.GIFT_TYPE_VERSE_SVIP
                    )
                )
            }

            2 -> {
                (target as VocabularySortPopupWindow).dismiss()
            }

            3 -> {
                val setOccupationAIPreviewGuideFragment =
                    target as SetOccupationAIPreviewGuideFragment
                SetOccupationAIPreviewGuideFragment.onNextClick(setOccupationAIPreviewGuideFragment, v)
            }

            4 -> {
                (target as TalkAiTargetDialog).dismiss()
            }

            5 -> {
                (target as com.obnevio.coupon.ui.ReceiveCouponDialog).dismiss()
            }

            6 -> {
                // The generic parameters are erased, so at runtime only the UnaryFunction type
                // itself is checked. The view is passed in and the return value is discarded.
                val function = target as UnaryFunction<View, Any?>
                function.invoke(v)
            }

            7 -> {
                // The static cache clear runs before the target is cast, so the cache is cleared
                // even if the cast then fails.
                RalveRixOfflineController.clearOfflineCache()
                (target as RalveRixCardManager.CardViews).hideCards()
            }

            8 -> {
                (target as com.obnevio.ralverix.view.penstyle.PenStyleDialog).dismiss()
            }

            9 -> {
                VoiceOfflineModelActivity.onCancelDownloadClick(
                    target as VoiceOfflineModelActivity,
                    v
                )
            }

            10 -> {
                val scanDetailFragment = target as ScanDetailFragment
                // The tracking label depends on whether the device's scan type counts as pro or
                // pro plus. The event is sent with value 0L before the audio list opens from the
                // view's context.
                Tracker.trackEvent(
                    "EverSCAN",
                    if (scanDetailFragment.deviceInfo.everScanType.isProOrProPlus()) "details_page_pro" else "details_page",
                    "audio_file",
                    0L
                )
                AudioListActivity.start(v.context)
            }

            11 -> {
                SingleThreadDialog.onCoverClick(target as SingleThreadDialog, v)
            }

            else -> {
                // Unmatched ids here reach the confirm handler, while DispatchClickListener sends
                // its unmatched ids to the same dialog's cancel handler.
                EventOperationDialog.onConfirmClick(target as EventOperationDialog, v)
            }
        }
    }
}
