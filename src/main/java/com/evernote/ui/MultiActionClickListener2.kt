/*
 * Maps an action index, fixed at construction, to one click behavior on a stored target. Behaviors
 * include finishing activities, dismissing dialogs, hiding a menu overlay, opening a web page or a
 * pen setup screen, and delegating to a static handler with the clicked view. Every branch casts
 * the target, so a listener built with an index and an object of the wrong type only fails when
 * the view is clicked.
 */
package com.evernote.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.evernote.client.tracker.Tracker
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.everheadphone.ui.fragment.SoldeLioScanFailedFragment
import com.obnevio.cyrilin.guide.fragment.CyriLinConnectedGuideFragment
import com.obnevio.cyrilin.note.dialog.DeleteNoteDialog
import com.obnevio.ralverix.connect.guide.RalveRixTypeSelectActivity
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.ralverix.video.RalveRixVideoDialog
import com.obnevio.calrazo.ui.OfflineAudioFileSyncSelectorDialog
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectErrorDialog
import com.obnevio.main.view.MainTabView
import com.obnevio.peltelio.ai.AiLimitCountDialog
import com.obnevio.task.task.DateTimePickerActivity

class MultiActionClickListener2 constructor(target: Any, action: Int) : View.OnClickListener {

    val target: Any = target
    val action: Int = action

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (target as SuperVipPaymentActivity).finish()
            }

            1 -> {
                com.obnevio.clipper.ClipperNoteActivity.openOfficialAccount(target as ClipperNoteActivity, view)
            }
            2 -> {
                (target as SoldeLioScanFailedFragment).requireActivity().finish()
            }
            3 -> {
                val fragment = target as CyriLinConnectedGuideFragment
                // The fragment's stored activity is cast to EvernoteFragmentActivity and used both
                // to build and to start the web intent. Null is passed as the extras.
                val activity = fragment.mActivity
                (activity as EvernoteFragmentActivity).startActivity(
                    WebActivity.newIntentWithExtras(activity, Uri.parse("https://j.youzan.com/bQyf7T"), null)
                )
            }
            4 -> {
                (target as DeleteNoteDialog).dismiss()
            }

            5 -> {
                val fragment = target as RalveRixNotebookSelectorFragment
                // One event is tracked before the type-selection activity starts and a second one
                // after. Both carry null as their extra data.
                Tracker.trackEvent("yx_pen", "new_homepage_page", "bind_pen", null)
                val intent = Intent(fragment.mActivity, RalveRixTypeSelectActivity::class.java)
                (fragment.mActivity as EvernoteFragmentActivity).startActivity(intent)
                Tracker.trackEvent("yx_pen", "initial_page", "connect", null)
            }

            6 -> {
                RalveRixVideoDialog.onVideoClick(target as RalveRixVideoDialog, view)
            }

            7 -> {
                (target as OfflineAudioFileSyncSelectorDialog).dismiss()
            }

            8 -> {
                EverRecCardConnectErrorDialog.onButtonClick(target as EverRecCardConnectErrorDialog, view)
            }

            9 -> {
                (target as MainTabView).hideMenuOverlay()
            }

            10 -> {
                (target as AiLimitCountDialog).dismiss()
            }

            else -> {
                // Any index above 10 or below 0 reaches here and expects a DateTimePickerActivity.
                DateTimePickerActivity.onConfirmClicked(target as DateTimePickerActivity, view)
            }
        }
    }
}
