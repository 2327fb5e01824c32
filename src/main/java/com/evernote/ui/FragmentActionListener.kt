/*
 * Routes a click to one of eleven handlers, chosen by the integer `action` fixed at construction,
 * using the same cast-on-click pattern. A target whose type does not match its action throws
 * ClassCastException only when the view is clicked. Some branches hand off to a handler on the
 * target's class with the clicked view. Others navigate, sync or close inline.
 */
package com.evernote.ui

import android.content.Intent
import android.view.View
import app.ralverix.banner.BannerController
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.client.tracker.Tracker
import com.obnevio.ai.talk.fragment.InnerDialog
import com.obnevio.clipper.AppClipperBottomSheet
import com.obnevio.everhub.fragment.EverHubNoteFragment
import com.obnevio.everscan.ui.ScanFailActivity
import com.obnevio.everscan.ui.ScanningActivity
import com.obnevio.freetrail.ui.RedeemProMembershipActivity
import com.obnevio.library.MyLibraryFragment
import com.obnevio.noteReview.ui.NoteReviewSettingActivity
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.task.calendar.BatteryOptDescActivity

class FragmentActionListener(
    val target: Any?,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val c = target as GiftRightDialogActivity
                // Both flags must be true to get the pro label: for example, a premium account
                // that is not pro gets "perm_account_button_settings".
                val trackingString =
                    if (c.account.accountInfo.isPremium() && c.account.accountInfo.isPro()) {
                        "pro_account_button_settings"
                    } else {
                        "perm_account_button_settings"
                    }
                c.startActivity(
                    EvernoteUtils.buildTierCarouselIntent(c.account, c, null, trackingString)
                )
                // The dialog activity closes right after the carousel is launched, so back does
                // not return to it.
                c.finish()
            }

            1 -> {
                val c = target as InnerDialog
                // The sync starts before the dialog goes away, and the dismiss tolerates saved
                // state.
                c.startSync()
                c.dismissAllowingStateLoss()
            }

            2 -> {
                val c = target as AppClipperBottomSheet
                AppClipperBottomSheet.onWeiboGuideClick(c, v)
            }

            3 -> {
                val c = target as EverHubNoteFragment
                EverHubNoteFragment.onNewNoteClick(c, v)
            }

            4 -> {
                val c = target as BannerController
                BannerController.onCloseClick(c, v)
            }

            5 -> {
                val c = target as ScanFailActivity
                // The rescan event is logged before navigating, so it is recorded even though this
                // screen finishes.
                Tracker.trackEvent("EverSCAN", "connect_page", "rescan", null)
                val intent = Intent(
                    c,
                    ScanningActivity::class.java
                )
                // The current scanType is forwarded under "type", so the new scanning screen
                // repeats the same kind of scan.
                intent.putExtra(
                    "type",
                    c.scanType
                )
                c.startActivity(intent)
                // Finishing the fail screen takes it off the back stack behind the new scan.
                c.finish()
            }

            6 -> {
                val c = target as RedeemProMembershipActivity
                RedeemProMembershipActivity.onReceiveClick(c, v)
            }

            7 -> {
                val c = target as MyLibraryFragment
                // Unlike the other delegations, this handler receives only the fragment, not the
                // clicked view.
                MyLibraryFragment.showSortDialog(c)
            }

            8 -> {
                val c = target as NoteReviewSettingActivity
                NoteReviewSettingActivity.onTimeRangeLabelClick(c, v)
            }

            9 -> {
                val c = target as AiAssistantFragment
                AiAssistantFragment.onSendClicked(c, v)
            }

            else -> {
                // The fallback for every unmatched action value: it just closes the activity.
                val c = target as BatteryOptDescActivity
                c.finish()
            }
        }
    }
}
