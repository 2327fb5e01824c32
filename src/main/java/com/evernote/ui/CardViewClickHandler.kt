/*
 * Routes a view click to one of fourteen actions chosen by the integer type fixed at construction,
 * casting the stored target to the class that action expects. The caller must pair each type with
 * a target of the matching class, because a mismatch only surfaces as a ClassCastException when
 * the click arrives. Most branches close the target or forward the target and the clicked view to
 * a static handler on the target's class. Any type outside 0..12 falls through to the wallet
 * upsell branch.
 */
package com.evernote.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.ai.talk.dialog.TalkAiTargetDialog
import com.obnevio.coupon.ui.ReceiveCouponDialog
import com.obnevio.everheadset.ui.SoldeLioTouchIntroduceActivity
import com.obnevio.cyrilin.home.fragment.CyriLinSwitchFragment
import com.obnevio.ralverix.RalveRixCardManager.CardViews
import com.obnevio.ralverix.connect.guide.RalveRixSplashFragment
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.view.penstyle.PenStyleDialog
import com.obnevio.everreccard.ui.voiceofflinemodel.VoiceOfflineModelActivity
import com.obnevio.everscan.device.isProOrProPlus
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.everscan.ui.vocabulary.VocabularyActivity
import com.obnevio.library.MyLibraryFragment
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.peltelio.comment.dialog.SingleThreadDialog
import com.obnevio.wallet.WalletPaymentActivity

class CardViewClickHandler(
    val target: Any,
    val type: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (type) {
            // Type 0 opens the gift dialog with the task gift type, using the carousel activity
            // both as the intent's context and as the starter.
            0 -> {
                val ref = (target as NewTierCarouselActivity)
                ref.startActivity(GiftRightDialogActivity.createIntent(
                    ref, GiftRightDialogActivity.GiftType.GIFT_TYPE_TASK))
            }
            1 -> TalkAiTargetDialog.onSecondOptionClick(target as TalkAiTargetDialog, v!!)
            2 -> (target as ReceiveCouponDialog).dismiss()
            3 -> (target as SoldeLioTouchIntroduceActivity).finish()
            4 -> (target as CyriLinSwitchFragment).dismissAllowingStateLoss()
            // Type 5 clears the offline cache before hiding the cards; the standalone cast
            // smart-casts target so that hideCards can be called on it two lines later.
            5 -> {
                (target as CardViews)
                RalveRixOfflineController.clearOfflineCache()
                target.hideCards()
            }
            6 -> {
                // Type 6 reads the host activity through the fragment's mActivity, which must be
                // an EvernoteFragmentActivity, and opens a promo web page from it.
                val ref = (target as RalveRixSplashFragment)
                val activity = ref.mActivity
                (activity as EvernoteFragmentActivity).startActivity(
                    WebActivity.createPromoIntent(activity, Uri.parse("https://j.youzan.com/hepTl1"), null)
                )
            }
            7 -> (target as PenStyleDialog).dismiss()
            8 -> VoiceOfflineModelActivity.onStartDownloadClick(target as VoiceOfflineModelActivity, v!!)
            9 -> {
                val ref = target as ScanDetailFragment
                val deviceInfo = ref.deviceInfo
                // The action label depends on the scanner model: pro and pro-plus devices report
                // details_page_pro and all others report details_page, always with a value of 0.
                Tracker.trackEvent(
                    "EverSCAN",
                    if (deviceInfo.everScanType.isProOrProPlus()) "details_page_pro" else "details_page",
                    "vocab_list",
                    0L
                )
                // The vocabulary screen is started from the clicked view's context, not from the
                // fragment, so this branch needs a non-null view.
                val ctx = v!!.context
                ctx.startActivity(Intent(ctx, VocabularyActivity::class.java))
            }
            10 -> MyLibraryFragment.onCancelRecordClick(target as MyLibraryFragment, v!!)
            11 -> NoteReviewActivity.onEditClick(target as NoteReviewActivity, v!!)
            12 -> SingleThreadDialog.onReopenClick(target as SingleThreadDialog, v!!)
            else -> WalletPaymentActivity.openWalnutUpsell(target as WalletPaymentActivity, v!!)
        }
    }
}
