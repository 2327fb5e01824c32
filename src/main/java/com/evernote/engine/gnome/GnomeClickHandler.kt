/*
 * Dispatches a click to one of many screen-specific actions selected by kind, with target cast to
 * the type that kind requires. Most kinds delegate to a method on the target or its class. Kinds
 * 9, 13, 15 and 16 do the work inline: they track an event, then open a web page, a confirm
 * dialog, the scan screen or the validity picker. GnomeStateDisplay builds kind 0 with its own
 * activity for the export-log button. A target whose type does not match its kind throws
 * ClassCastException only when the view is clicked.
 */
package com.evernote.engine.gnome

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.Tracker
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.task.paywall.BaseTaskPayWall
import com.evernote.task.ui.fragment.TaskDetailFragment
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.ui.note.widget.NoteDetailTitleView
import com.evernote.ui.tiers.interstitial.NoTierInterstitialActivity
import com.obnevio.R
import com.obnevio.ai.preview.activity.StartAiPreviewActivity
import com.obnevio.everheadset.ui.SoldeLioEntranceActivity
import com.obnevio.everheadset.ui.fragment.SoldelioGuidePageFragment
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.ralverix.activity.DismissDialogListener
import com.obnevio.ralverix.activity.DialogClickDispatcher
import com.obnevio.ralverix.activity.RalveRixCoverDetailActivity
import com.obnevio.everreccard.ui.dialog.EverRecCardScanTimeoutDialog
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.ui.EverScanFragment
import com.obnevio.everscan.ui.StartScanActivity
import com.obnevio.privatelock.ui.activity.PLSettingActivity
import com.obnevio.privatelock.ui.activity.PLValidTimePickerActivity
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.task.RepeatCheckActivity
import logging3.Timber as AppLogger

class GnomeClickHandler(
        val target: Any,
        val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Kind 0 hands the Gnome web activity to the help screen's log export; it backs the
            // export-log button on the error view.
            0 -> HelpPreferenceFragment.exportLog(target as GnomeWebViewActivity)
            1 -> FreeTrialInterstitialActivity.onCloseClicked(target as FreeTrialInterstitialActivity, v)
            2 -> BaseTaskPayWall.handleClick(target as BaseTaskPayWall, v)
            3 -> (target as TaskDetailFragment).onClick(v)
            4 -> NoteDetailTitleView.handleClick(target as NoteDetailTitleView, v)
            5 -> NoTierInterstitialActivity.handleClick(target as NoTierInterstitialActivity, v)
            6 -> (target as Dialog).dismiss()
            7 -> (target as StartAiPreviewActivity).finish()
            8 -> (target as AlertDialog).dismiss()
            // Tracks the purchase tap first, logs the destination only when INFO logging is
            // enabled, then opens that address in WebActivity inside the app.
            9 -> {
                val activity = target as SoldeLioEntranceActivity
                Tracker.trackEvent("soldelio", "initial_page", "purchase", null)
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_BUDS] - everscan purchaseUrl = https://shop.example/soldelio")
                }
                activity.startActivity(WebActivity.createIntent(activity, Uri.parse("https://shop.example/soldelio"), null))
            }
            10 -> SoldelioGuidePageFragment.onActionClicked(target as SoldelioGuidePageFragment, v)
            11 -> (target as CyriLinHomeFragment).tryEditMarkerName(v)
            12 -> PaperMiniShareDialog.handleClick(target as PaperMiniShareDialog, v)
            13 -> {
                val activity = target as RalveRixCoverDetailActivity
                // Asks for confirmation before acting; confirm goes back to the activity through
                // DialogClickDispatcher with kind 0, while cancel uses the shared
                // DismissDialogListener instance.
                ENAlertDialogBuilder(activity).setTitle(R.string.ralverix_create_notebook)
                        .setMessage(R.string.ralverix_create_notebook_desc)
                        .setPositiveButton(R.string.confirm, DialogClickDispatcher(activity, 0))
                        .setNegativeButton(R.string.cancel, DismissDialogListener.instance).create().show()
            }
            14 -> EverRecCardScanTimeoutDialog.onRetryClicked(target as EverRecCardScanTimeoutDialog, v)
            15 -> {
                val fragment = target as EverScanFragment
                // The tracking label depends on the device type: STD records initial_page, and any
                // other type records initial_page_pro.
                if (fragment.everScanType == EverScanType.STD) {
                    Tracker.trackEvent("EverSCAN", "initial_page", "connect", 0L)
                } else {
                    Tracker.trackEvent("EverSCAN", "initial_page_pro", "connect", 0L)
                }
                // Without the nearby permission the click only requests it and does not open the
                // scan screen; requireActivity and requireContext throw IllegalStateException if
                // the fragment is not attached.
                if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
                    val activity = fragment.requireActivity()
                    com.clj.fastble.utils.EvernoteUtils.requestNearbyPermission(activity)
                } else {
                    val context = fragment.requireContext()
                    val type = fragment.everScanType
                    val intent = Intent(context, StartScanActivity::class.java)
                    // The scan type travels to StartScanActivity under the extra key type, so both
                    // screens must agree on that key.
                    intent.putExtra("type", type)
                    context.startActivity(intent)
                    Tracker.trackEvent("EverSCAN", "initial_page", "connect", null)
                }
            }
            16 -> {
                // Records the valid_period tap before opening the picker.
                val activity = target as PLSettingActivity
                Tracker.trackEvent("privacy_lock", "click", "valid_period", null)
                activity.startActivity(Intent(activity, PLValidTimePickerActivity::class.java))
            }
            17 -> (target as ShortcutListFragment).deleteSelected()
            // Kind 18 aligns right. Any kind not listed, negative values included, falls through
            // to RepeatCheckActivity, so an out-of-range kind still casts target to that activity.
            18 -> SmartTableAlignView.alignRight(target as SmartTableAlignView, v)
            else -> RepeatCheckActivity.handleClick(target as RepeatCheckActivity, v)
        }
    }
}
