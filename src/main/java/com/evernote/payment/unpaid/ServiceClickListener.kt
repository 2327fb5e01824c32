/*
 * Dispatches a click by kind to one of twelve actions, casting target to the type that action
 * expects, so a kind paired with the wrong target throws ClassCastException. Most kinds delegate
 * to a static click handler on the target's class. The excerpt, favorite-notebook and purchase
 * kinds are handled inline. Any kind above 10 or below 0 closes the month-year picker through its
 * cancel handler.
 */
package com.evernote.payment.unpaid

import android.content.Intent
import android.view.View
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.util.ToastUtils
import com.evernote.ui.long_image.qrcode.QRCodeSelectorFragment
import com.obnevio.cyrilin.excerpt.activity.EMBookSearchActivity
import com.obnevio.cyrilin.excerpt.fragment.EMNewExcerptEntranceFragment
import com.obnevio.cyrilin.scan.fragment.CyriLinScanningFragment
import com.obnevio.ralverix.notebook.RalveRixNotebookFragment
import com.obnevio.ralverix.notebook.FavoriteCreateFailureCallback
import com.obnevio.ralverix.notebook.NotebookNameHandler
import com.obnevio.ralverix.util.FavoriteActions
import com.obnevio.everreccard.ui.EverRecCardHomeActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.noteReview.ui.NoteReviewQRDialog
import com.obnevio.peltelio.activity.PelteLioWebActivity
import com.obnevio.task.calendar.SavePowerDescActivity
import app.config2.ConfigManager
import app.dialog2.MonthYearPickerDialog

class ServiceClickListener(private val target: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as RemindUnpaidCardHelper.FreeTrialCard).onUpgradeClicked(v)
            1 -> TaskHomeActivity.onCalendarMoreClicked(target as TaskHomeActivity, v)
            2 -> QRCodeSelectorFragment.onAddClick(target as QRCodeSelectorFragment, v)
            3 -> {
                val fragment = target as EMNewExcerptEntranceFragment
                // Starts the book search from the fragment's host activity field rather than from
                // the clicked view.
                val activity = fragment.mActivity
                activity.startActivity(Intent(activity, EMBookSearchActivity::class.java))
            }
            4 -> CyriLinScanningFragment.onScanTipClick(target as CyriLinScanningFragment, v)
            5 -> {
                val fragment = target as RalveRixNotebookFragment
                // The event is tracked before creation, so it is logged even when creating the
                // favorite fails.
                Tracker.trackEvent("yx_pen", "new_homepage_page", "favorite", null)
                // On success the result goes to a NotebookNameHandler bound to this fragment; on
                // failure the shared failure callback runs.
                FavoriteActions.createNewFavorite({ NotebookNameHandler(fragment).invoke(it) }, { FavoriteCreateFailureCallback.INSTANCE.invoke() })
            }
            6 -> {
                val activity = target as EverRecCardHomeActivity
                // With an empty-string default, a missing key and an empty value are treated alike
                // by the check below.
                val purchaseUrl = ConfigManager.getInstance().getValue("everrecording_purchase_url", "")
                if (purchaseUrl.isNullOrEmpty()) {
                    // Shows a fixed toast instead of opening a page with no address.
                    ToastUtils.show("\u8d2d\u4e70\u94fe\u63a5\u914d\u7f6e\u4e3a\u7a7a")
                } else {
                    PelteLioWebActivity.start(activity, purchaseUrl)
                }
            }
            7 -> MainActivity.onGuideMenuDismissClick(target as MainActivity, v)
            8 -> NoteReviewQRDialog.onButtonClick(target as NoteReviewQRDialog, v)
            // Unchecked cast: any function is accepted and its result is ignored.
            9 -> (target as () -> Any?).invoke()
            10 -> SavePowerDescActivity.onUpdatePowerClicked(target as SavePowerDescActivity, v)
            else -> MonthYearPickerDialog.onCancelClick(target as MonthYearPickerDialog, v)
        }
    }
}
