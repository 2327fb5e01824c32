/*
 * Dispatches clicks for a second set of screens by integer type, casting the stored target to the
 * class each branch needs, and sends any unmatched type to RepeatCheckActivity.handleClick. Some
 * branches forward to a handler, while others run their logic inline, such as tracking an event
 * before finishing or launching a screen, or starting authorization and observing its result. A
 * target of the wrong class fails with ClassCastException only when the view is clicked.
 */
package com.evernote.task.ui.fragment

import android.content.Intent
import android.view.View
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.landing.LoginAuthorizeActivity
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.discoveryinxiang.EverHubRecommendModuleListActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.ralverix.activity.RalveRixScanIntroActivity
import com.obnevio.ralverix.connect.RalveRixEntranceFragment
import com.obnevio.calrazo.ui.CalraZoAudioListFragment
import com.obnevio.everreccard.ui.dialog.EverRecCardScanResultBottomSheet
import com.obnevio.everheadset.ui.fragment.FragmentObserver
import com.obnevio.everscan.audiolist.AudioListFragment
import com.obnevio.library.SuggestLibraryFragment
import com.obnevio.noteReview.ui.NotificationSettingDialog
import com.obnevio.jalnolix.ui.GraphAuthFragment
import com.obnevio.privatelock.ui.activity.CloseNoteBookLockActivity
import com.obnevio.privatelock.ui.activity.PLForgetPasswordActivity
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.task.RepeatCheckActivity

class CommonClickListener(val target: Any, val type: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (type) {
            0 -> TaskDetailFragment.showMoreMenu(target as TaskDetailFragment, v)
            1 -> (target as LoginAuthorizeActivity).also {
                // The cancel event is sent before finish, so it is recorded while the activity is
                // closing.
                AccountUtils.tracker().trackEvent("account_login", "qr_code_authorize", "login_cancel")
                it.finish()

            }
            2 -> EverHubRecommendModuleListActivity.onRetryClicked(target as EverHubRecommendModuleListActivity, v)
            3 -> EMExcerptEditFragment.onReportClick(target as EMExcerptEditFragment, v)
            4 -> InnerDialog.onViewClick(target as InnerDialog, v)
            5 -> (target as RalveRixEntranceFragment).also {
                // The fragment's mActivity builds the intent and is then cast to
                // EvernoteFragmentActivity, so any other host type throws at the cast on the next
                // line.
                val intent = Intent(it.mActivity, RalveRixScanIntroActivity::class.java)
                (it.mActivity as EvernoteFragmentActivity).startActivity(intent)
                // The scan intro is started first and the host finishes afterwards, so the
                // entrance screen is not left on the back stack under the new screen.
                Tracker.trackEvent("yx_pen", "initial_page", "connect", null)
                (it.mActivity as EvernoteFragmentActivity).finish()
            }
            6 -> (target as CalraZoAudioListFragment).also {
                // Hands the click to the activity's back handling. requireActivity throws
                // IllegalStateException if the fragment is no longer attached.
                it.requireActivity().onBackPressed()
            }
            7 -> EverRecCardScanResultBottomSheet.onConnectClick(target as EverRecCardScanResultBottomSheet, v)
            8 -> AudioListFragment.onSortClick(target as AudioListFragment, v)
            9 -> (target as SuggestLibraryFragment).hideSearch(v)
            10 -> (target as NotificationSettingDialog).onCloseClicked(v)
            11 -> (target as GraphAuthFragment).also {
                // The agree action is tracked before the network check, so it is logged even when
                // the device is offline.
                it.trackAuthAction("click_agree")
                // An unreachable network only shows a toast. The authorization request below still
                // runs.
                if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                    ToastUtils.show(R.string.generic_communications_error)
                }
                // Bound to viewLifecycleOwner, so the observer stops getting results once the
                // fragment's view is destroyed. A FragmentObserver built with the fragment and 4
                // handles the outcome.
                it.viewModel.authorizeUser().observe(it.viewLifecycleOwner, FragmentObserver(it, 4))
            }

            12 -> (target as CloseNoteBookLockActivity).also {
                // Tracks the forget-password event and then opens PLForgetPasswordActivity on top,
                // without finishing the lock activity.
                Tracker.trackEvent("privacy_lock", "click", "forget_password", null)
                it.startActivity(Intent(it, PLForgetPasswordActivity::class.java))
            }
            13 -> SmartTableAlignView.alignCenter(target as SmartTableAlignView, v)
            else -> RepeatCheckActivity.handleClick(target as RepeatCheckActivity, v)
        }
    }
}
