/*
 * Dispatches a click to one of several screens. kind picks a branch, target is cast to the type
 * that branch expects, and the matching handler runs with the clicked view. A target of the wrong
 * type for its kind makes the cast throw ClassCastException at click time.
 */
package app.ui

import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.widget.TaskConvertDialog
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.DialogClickListener
import com.obnevio.R
import com.obnevio.ai.talk.TalkDebugActivity
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.cyrilin.camera.fragment.SimpleScanFragment
import com.obnevio.calrazo.ui.CalraZoDetailMenu
import com.obnevio.calrazo.ui.CalraZoDetailMenuDismissListener
import com.obnevio.everscan.ui.card.VocabularyCardActivity
import com.obnevio.privatelock.ui.fragment.PLForgetPwdFragment
import com.obnevio.studentcertify.StudentCertifyPaymentActivity
import com.obnevio.peltelio.comment.dialog.MentionListDialog
import com.obnevio.task.calendar.view.DatePickCalendarView
import com.obnevio.task.task.TaskSetUpActivity
import com.obnevio.wallet.TranscriptionsPaymentActivity

// Click listener shared by several screens: `kind` selects the handler that is run on `target`.
class SecondaryClickDispatcher(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Every kind value not matched below falls to the last branch, which expects a
        // TranscriptionsPaymentActivity.
        when (kind) {
            0 -> (target as TaskConvertDialog).onSureClick(v)
            1 -> TalkDebugActivity.onCopyClicked(target as TalkDebugActivity, v)
            2 -> BindMobileFragment.onSendCodeClick(target as BindMobileFragment, v)
            3 -> {
                // Closes the hosting activity. If the fragment is detached, activity is null and
                // nothing happens.
                val fragment = target as SimpleScanFragment
                fragment.activity?.finish()
            }
            // Shows a cancelable confirmation dialog whose positive button goes to
            // DialogClickListener with this menu and 1. The tracking event is logged as soon as
            // the dialog is shown, before any choice is made.
            4 -> (target as CalraZoDetailMenu).run {
                ENAlertDialogBuilder(context)
                    .setCancelable(true)
                    .setTitle(R.string.calrazo_delete_tip_title)
                    .setMessage(R.string.calrazo_delete_tip)
                    .setPositiveButton(R.string.calrazo_confirm, DialogClickListener(this, 1))
                    .setNegativeButton(R.string.cancel, CalraZoDetailMenuDismissListener.INSTANCE)
                    .show()
                Tracker.trackEvent("calrazo", "details_page", "delete_pen", null)
            }
            // Here target must be a function with no arguments, and it is called as is.
            5 -> (target as () -> Unit).invoke()
            6 -> VocabularyCardActivity.onPreviousClicked(target as VocabularyCardActivity, v)
            8 -> PLForgetPwdFragment.onResendClicked(target as PLForgetPwdFragment, v)
            9 -> (target as StudentCertifyPaymentActivity).finish()
            10 -> MentionListDialog.onInviteClick(target as MentionListDialog, v)
            11 -> DatePickCalendarView.onNextMonthClick(target as DatePickCalendarView, v)
            12 -> (target as TaskSetUpActivity).onRepeatClick()
            else -> (target as TranscriptionsPaymentActivity).launchWithOfferCode(v)
        }
    }
}
