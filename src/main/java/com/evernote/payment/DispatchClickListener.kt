/*
 * Routes clicks from many screens through one View.OnClickListener class. Each instance pairs a
 * target object with an integer handlerId, and onClick casts the target to the type that id
 * expects. It then calls a static handler, dismisses or finishes the target, or starts another
 * screen. The id and the target must be chosen together when the listener is built, because a
 * mismatch only fails with ClassCastException when the view is clicked. Ids 0 through 18 have
 * their own branch, and every other id falls through to EventOperationDialog's cancel handler.
 */
package com.evernote.payment

import app.brivezo.BriveZoCard
import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.obnevio.ai.preview.fragment.SetOccupationAIPreviewGuideFragment
import com.obnevio.ai.talk.fragment.BaseAddResFragment
import com.obnevio.bindmobile.sample.BindSampleActivity
import com.obnevio.coupon.ui.SelectCouponDialog
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.discoveryinxiang.model.NoteFeedsItem
import com.obnevio.everheadset.ui.dialog.CheckDialog
import com.obnevio.ralverix.RalveRixCardManager
import com.obnevio.ralverix.connect.guide.adapter.RalveRixSplashAdapter
import com.obnevio.ralverix.view.penstyle.PenColor
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.StartScanActivity
import com.obnevio.everscan.ui.card.VocabularyCardDictionaryDetailAdapter
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.note.codeblock.CodeBlockLanguageDialog
import com.obnevio.noteReview.ui.NoteReviewCatalogDialog
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog
import app.dialog2.EventOperationDialog

/**
 * target is typed as Any and is cast only inside onClick, so the listener holds a strong reference
 * to it for as long as the view keeps the listener.
 */
class DispatchClickListener(val target: Any, val handlerId: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        // Each branch uses an unsafe as cast, so a target of the wrong type throws instead of
        // being skipped.
        when (handlerId) {
            0 -> {
                ViVoDialog.handleAgreeClick(target as ViVoDialog, v)
            }

            1 -> {
                NewTierCarouselActivity.showSuperVipDetail(target as NewTierCarouselActivity, v)
            }

            2 -> {
                BriveZoCard.hideCard(target as BriveZoCard, v)
            }

            3 -> {
                SetOccupationAIPreviewGuideFragment.toggleOccupationPopup(
                    target as SetOccupationAIPreviewGuideFragment,
                    v
                )
            }

            4 -> {
                (target as BaseAddResFragment<*>).dismissAllowingStateLoss()
            }

            5 -> {
                (target as BindSampleActivity).finish()
            }

            6 -> {
                (target as SelectCouponDialog).dismiss()
            }

            7 -> {
                // The target here is a data item, not a screen, so the launch uses the clicked
                // view's context, with the item's htmlContent as the URL and the fixed source
                // label "feeds".
                val noteFeedsItem = target as NoteFeedsItem
                EverHubCollegeActivity.Launcher.startWithUrl(
                    v.context,
                    noteFeedsItem.htmlContent,
                    "feeds"
                )
            }

            8 -> {
                (target as CheckDialog).dismissAllowingStateLoss()
            }

            9 -> {
                val cardViews = target as RalveRixCardManager.CardViews
                // The tracking event is sent before the close tips card is shown, so it is
                // recorded even if showing the card then throws.
                Tracker.trackEvent("yx_pen", "homepage_page", "sync_closebutton", null)
                cardViews.showCloseTipsCard()
            }

            10 -> {
                RalveRixSplashAdapter.onItemClick(target as RalveRixSplashAdapter, v)
            }

            11 -> {
                val penColor = target as PenColor
                // Only the colour bound when the listener was created is applied; the clicked view
                // is not consulted.
                PenStyleManager.updateColor(penColor)
            }

            12 -> {
                val scanDetailFragment = target as ScanDetailFragment
                // The result of this check picks the branch. When it holds, StartScanActivity
                // starts with the device's scan type under "type". Otherwise the fragment's
                // activity is handed to requestNearbyPermission().
                if (com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
                    // requireContext throws if the fragment is no longer attached, so a click
                    // after detach fails here. The scan type is read from deviceInfo at click
                    // time, not when the listener was built.
                    val requireContext = scanDetailFragment.requireContext()
                    val scanType = scanDetailFragment.deviceInfo.everScanType
                    val intent = Intent(requireContext, StartScanActivity::class.java)
                    intent.putExtra("type", scanType)
                    requireContext.startActivity(intent)
                } else {
                    com.clj.fastble.utils.EvernoteUtils.requestNearbyPermission(scanDetailFragment.requireActivity())
                }
            }

            13 -> {
                VocabularyCardDictionaryDetailAdapter.onItemClick(
                    target as VocabularyCardDictionaryDetailAdapter,
                    v
                )
            }

            14 -> {
                MindMapFragment.onTopbarSwitchClick(target as MindMapFragment, v)
            }

            15 -> {
                CodeBlockLanguageDialog.onBackClicked(target as CodeBlockLanguageDialog, v)
            }

            16 -> {
                (target as NoteReviewCatalogDialog).dismiss()
            }

            17 -> {
                val relationDoubleNoteFragment = target as RelationDoubleNoteFragment
                // When linkInfo is null the click does nothing at all: no note is opened and
                // nothing is tracked.
                val linkInfo = relationDoubleNoteFragment.linkInfo;
                if (linkInfo != null) {
                    // Only the source node's guid is used, with an empty second argument, and the
                    // graph event is tracked after the note is opened.
                    relationDoubleNoteFragment.openNoteFromGraph(linkInfo.sourceNodeGuid, "")
                    com.obnevio.jalnolix.track.GraphTracker.trackGraph(
                        "smart_rec_view",
                        "click_dotted_line_note",
                        relationDoubleNoteFragment.getUserId()
                    )
                }
            }

            18 -> {
                SingleThreadDialog.onCloseClick(target as SingleThreadDialog, v)
            }

            else -> {
                // Every handlerId outside 0..18, negative ones included, lands here, so the target
                // must be an EventOperationDialog for any such id.
                EventOperationDialog.onCancelClick(target as EventOperationDialog, v)
            }
        }
    }
}
