/*
 * Dispatches a click to one of several screens. kind selects a branch, target is cast to the type
 * that branch expects, and its handler runs with the clicked view. A target of another type makes
 * the cast throw at click time. Any kind not listed reaches the back-press branch for
 * TranscriptionHistoryActivity.
 */
package app.ui

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.widget.TaskConvertDialog
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.coupon.controller.openPurchasePage
import com.obnevio.everheadset.floatwindow.RecordFloatWindow
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.calrazo.ui.upgrade.CalraZoUpgradeCenterFragment
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.library.MyLibraryFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.privatelock.ui.fragment.PLForgetPwdFragment
import com.obnevio.studentcertify.StudentCertifyPaymentActivity
import com.obnevio.peltelio.comment.dialog.MentionListDialog
import com.obnevio.task.calendar.view.DatePickCalendarView
import com.obnevio.task.task.TaskSetUpActivity
import com.obnevio.wallet.TranscriptionHistoryActivity

// Click listener shared by several screens: `kind` selects the handler that is run on `target`.
class ViewClickDispatcher(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as TaskConvertDialog).onCancelClick(v)
            1 -> (target as BindMobileAIPreviewGuideFragment).onSendCodeClick(v)
            2 -> BindMobileFragment.onHelpClick(target as BindMobileFragment, v)
            3 -> (target as RecordFloatWindow).onCloseClicked(v)
            4 -> TTSControllerView.onNextClick(target as TTSControllerView, v)
            // Closes the menu, then either refreshes the upgrade fragment already found under the
            // tag or adds a new one. The tracking event is logged in both cases.
            5 -> (target as CalraZoDetailMenu).run {
                dismiss()
                requireActivity().supportFragmentManager.beginTransaction().run {
                    // The same tag is used when adding, so a second click finds the fragment added
                    // by the first instead of stacking another.
                    val fragment =
                        requireActivity().supportFragmentManager.findFragmentByTag("calrazo_upgrade_fragment")
                    // Refreshing requires the found fragment to be the upgrade type and attached;
                    // otherwise a fresh instance is added. Only the add path commits the
                    // transaction begun above.
                    if (fragment is CalraZoUpgradeCenterFragment && fragment.isAttachedToActivity) {
                        fragment.refreshUpgradeState()
                    } else {
                        this.add(
                            CalraZoUpgradeCenterFragment(),
                            "calrazo_upgrade_fragment"
                        )
                        // Commits even if the activity has already saved its state, in which case
                        // the addition may not survive a state restore.
                        this.commitAllowingStateLoss()
                    }
                }
                Tracker.trackEvent("calrazo", "details_page", "update_device", null)
            }
            6 -> (target as ScanDetailFragment).openPurchasePage(v)
            7 -> MyLibraryFragment.onSelectionActionClicked(target as MyLibraryFragment, v)
            8 -> MainActivity.onHidePrivacyMaskClick(target as MainActivity, v)
            9 -> PLForgetPwdFragment.onNextClicked(target as PLForgetPwdFragment, v)
            10 -> (target as StudentCertifyPaymentActivity).finish()
            11 -> MentionListDialog.onSearchClick(target as MentionListDialog, v)
            12 -> DatePickCalendarView.onTitleClick(target as DatePickCalendarView, v)
            13 -> (target as TaskSetUpActivity).onReminderClick()
            else -> (target as TranscriptionHistoryActivity).onBackPressed()
        }
    }
}
