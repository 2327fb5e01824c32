/*
 * Maps a click to one of nineteen actions by the action code set at construction, and casts target
 * to the type that code expects. Codes 0 through 17 each name a class, and any other code treats
 * target as a TaskCustomRepeatActivity and calls onBackPressed. Several codes share handlers with
 * the other dispatch listeners: code 0 matches ActionClickListener2 code 0, code 4 matches
 * MultiActionClickListener code 1, and code 13 matches MultiActionClickListener code 8. Most
 * branches delegate or simply dismiss or finish the target. Codes 7, 15 and 16 hold their own
 * logic: a tracked purchase link, a private-lock toggle, and a share followed by leaving edit
 * mode.
 */
package com.evernote.engine.gnome

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.AppPreferences
import com.evernote.client.tracker.Tracker
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.task.paywall.CalendarMonthViewPaywall
import com.evernote.ui.WebActivity
import com.evernote.ui.notebook.NotebookFragment
import com.evernote.ui.tiers.interstitial.NoTierInterstitialActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.everheadset.ui.SoldeLioEntranceActivity
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.ralverix.activity.RalveRixCoverDetailActivity
import com.obnevio.everscan.ui.EverScanFragment
import com.obnevio.everscan.ui.audio.AudioPlayerFragment
import com.obnevio.everscan.ui.translate.ReTranslateDialog
import com.obnevio.privatelock.ui.activity.AddNoteBookLockActivity
import com.obnevio.privatelock.ui.activity.CloseNoteBookLockActivity
import com.obnevio.privatelock.ui.activity.PLSettingActivity
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.task.TaskCustomRepeatActivity
import ai.start.AiStartDialog
import app.config2.ConfigManager
import logging3.Timber as Logger

class NavigationClickListener(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                (target as GnomeFreeTrialFragment).onCloseClicked(view)
            }
            1 -> {
                FreeTrialInterstitialActivity.onContinueBasicClicked(target as FreeTrialInterstitialActivity, view)
            }
            2 -> {
                (target as CalendarMonthViewPaywall)

                target.dismissAllowingStateLoss()
            }
            3 -> {
                NotebookFragment.toggleSelectAll(target as NotebookFragment, view)
            }
            4 -> {
                NoTierInterstitialActivity.onCancelClicked(target as NoTierInterstitialActivity, view)
            }
            5 -> {
                AiStartDialog.onExperienceClick(target as AiStartDialog, view)
            }
            6 -> {
                EverhubTopicListActivity.onShareClick(target as EverhubTopicListActivity, view)
            }
            7 -> {
                (target as SoldeLioEntranceActivity)

                // The purchase tap is tracked before the URL is read, so the event is sent
                // whatever happens with the launch.
                Tracker.trackEvent(
                    "soldelio",
                    "initial_page",
                    "purchase",
                    null
                )
                // Reads the purchase URL from ConfigManager, passing a built-in link as the
                // default value, and casts the result to String.
                val purchaseUrl = ConfigManager.getInstance().getValue("everbuds_purchase_url", "https://j.youzan.com/5XfvPB") as String
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[EVER_BUDS] - everscan purchaseUrl = $purchaseUrl")
                }
                target.startActivity(WebActivity.createPromoIntent(target, Uri.parse(purchaseUrl), null))
            }
            8 -> {
                (target as CyriLinHomeFragment).onOtaClick(view)
            }
            9 -> {
                PaperMiniShareDialog.handleClick(target as PaperMiniShareDialog, view)
            }
            10 -> {
                (target as RalveRixCoverDetailActivity)

                target.finish()
            }
            11 -> {
                (target as AlertDialog)

                target.dismiss()
            }
            12 -> {
                (target as EverScanFragment).openPurchasePage(view)
            }
            13 -> {
                AudioPlayerFragment.onControlClick(target as AudioPlayerFragment, view)
            }
            14 -> {
                ReTranslateDialog.onRetranslateClicked(target as ReTranslateDialog, view)
            }
            15 -> {
                (target as PLSettingActivity)

                // The stored lock flag, with false as the default passed here, decides both the
                // tracked label and the screen. An open lock logs off and starts
                // CloseNoteBookLockActivity, while a closed lock logs on and starts
                // AddNoteBookLockActivity.
                val isLockOpen = AppPreferences.getBoolean("key_private_lock_status", false);
                Tracker.trackEvent("privacy_lock", "click", if(isLockOpen) "off" else "on", null)
                if(isLockOpen) {
                    val intent = Intent(target, CloseNoteBookLockActivity::class.java)
                    // Both screens receive style 0 through their own extra key: close_pl_style
                    // here and add_pl_style in the other branch.
                    intent.putExtra("close_pl_style", 0)
                    target.startActivity(intent)
                } else {
                    val intent = Intent(target, AddNoteBookLockActivity::class.java)
                    intent.putExtra("add_pl_style", 0)
                    intent.putExtra("add_note_guid_key", "")
                    target.startActivity(intent)
                }
            }
            16 -> {
                (target as ShortcutListFragment)

                // Shares before leaving edit mode, so shareNotebook runs while the fragment is
                // still in edit mode.
                target.shareNotebook()
                target.exitEditMode()
            }
            17 -> {
                SmartTableAlignView.alignLeft(target as SmartTableAlignView, view)
            }
            else -> {
                (target as TaskCustomRepeatActivity)

                target.onBackPressed()
            }
        }
    }
}
