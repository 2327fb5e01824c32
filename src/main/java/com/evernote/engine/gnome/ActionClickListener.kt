/*
 * Routes a click to one of many screen handlers by a numeric action id, so that one
 * View.OnClickListener class can serve every screen. Each instance pairs a target object with an
 * id. onClick switches on the id and casts target to the type that branch expects. It then passes
 * target and view to a function on a class, calls a method on the target, or acts on the target
 * directly. Ids 0 through 18 have their own branches, and any other id, negative ones included,
 * falls to the RepeatCheckActivity branch.
 */
package com.evernote.engine.gnome

import ai.start.AiStartDialog
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.NoteSortOrder
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity
import com.evernote.task.paywall.BaseTaskPayWall
import com.evernote.ui.HelpPreferenceFragment
import com.evernote.ui.long_image.watermark.EditorWatermarkFragment
import com.evernote.ui.note.widget.NoteDetailTitleView
import com.jakewharton.rxrelay2.BehaviorRelay
import com.obnevio.ai.preview.activity.StartAiPreviewActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptListFragment
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.note.dialog.PaperMiniShareDialog
import com.obnevio.everreccard.ui.dialog.EverRecCardScanTimeoutDialog
import com.obnevio.everscan.ui.EverScanFragment
import com.obnevio.jalnolix.ui.GraphMoreFunctionIntroductionActivity
import com.obnevio.privatelock.ui.activity.PLSettingActivity
import com.obnevio.privatelock.ui.activity.UpdateLockPwdActivity
import com.obnevio.shortcut.ShortcutListFragment
import com.obnevio.peltelio.views.FormulaInputDialog
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.task.RepeatCheckActivity

/**
 * One listener type serves many screens. actionId picks the branch, and target must be the type
 * that branch casts to, or the cast throws ClassCastException. view is passed on unchanged.
 */
class ActionClickListener(val target: Any, val actionId: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (actionId) {
            // This branch drops view and passes only the target, which must be a
            // GnomeWebViewActivity although the handler is reached through HelpPreferenceFragment.
            0 -> HelpPreferenceFragment.launchFeedback(target as GnomeWebViewActivity)
            1 -> FreeTrialInterstitialActivity.onStartTrialClicked(target as FreeTrialInterstitialActivity, view)
            2 -> BaseTaskPayWall.dismissClick(target as BaseTaskPayWall, view)
            3 -> EditorWatermarkFragment.onSaveClicked(target as EditorWatermarkFragment, view)
            4 -> NoteDetailTitleView.handleExpandClick(target as NoteDetailTitleView, view)
            5 -> {
                // Generic types are erased, so the cast only checks for a BehaviorRelay; a relay
                // of some other element type passes here and fails later, when its value is used
                // as a NoteSortOrder.
                @Suppress("UNCHECKED_CAST")
                val orderRelay = target as BehaviorRelay<NoteSortOrder>
                // Publishes the inverse of the current order, which the relay then keeps as its
                // latest value; when the relay holds no value yet, nothing is emitted.
                orderRelay.value?.inverted()?.let { orderRelay.accept(it) }
            }
            6 -> {
                val activity = target as StartAiPreviewActivity
                activity.finish()
            }
            7 -> AiStartDialog.onCloseClick(target as AiStartDialog, view)
            8 -> EMExcerptListFragment.onExcerptItemClick(target as EMExcerptListFragment, view)
            9 -> (target as CyriLinHomeFragment).onReconnectClick(view)
            10 -> PaperMiniShareDialog.handleClick(
                target as PaperMiniShareDialog,
                view
            )
            11 -> {
                // Any androidx AlertDialog fits here, subclasses such as
                // GnomeFreeTrialPurchaseDialog included.
                val dialog = target as AlertDialog
                dialog.dismiss()
            }
            12 -> EverRecCardScanTimeoutDialog.onExitClicked(target as EverRecCardScanTimeoutDialog, view)
            13 -> (target as EverScanFragment).openPurchasePage(view)
            14 -> GraphMoreFunctionIntroductionActivity.onHelpClicked(target as GraphMoreFunctionIntroductionActivity, view)
            15 -> {
                val activity = target as PLSettingActivity
                PLSettingActivity.DEFAULT_CODE
                // The change-password click is logged before the lock screen is opened.
                Tracker.trackEvent(
                    "privacy_lock",
                    "click",
                    "change_password",
                    null
                )
                // The settings activity serves as the Context, so UpdateLockPwdActivity opens
                // above it.
                activity.startActivity(Intent(activity, UpdateLockPwdActivity::class.java))
            }
            16 -> (target as ShortcutListFragment).onSelectAllClick(view)
            17 -> FormulaInputDialog.onConfirmClick(target as FormulaInputDialog, view)
            18 -> SmartTableAlignView.alignCenter(target as SmartTableAlignView, view)
            else -> RepeatCheckActivity.handleClick(target as RepeatCheckActivity, view)
        }
    }
}
