/*
 * Handles clicks for many unrelated screens through one listener class. The action index chosen at
 * construction selects a when branch, which casts the stored target to the type that branch
 * expects. Branches delegate to a method with the clicked view, dismiss or finish the target, or
 * post an event. For the formula block, the branch checks the paywall before opening the LaTeX
 * dialog.
 */
package com.evernote.ui

import android.view.View
import app.notes.NoteBlockType
import com.obnevio.rxbus.RxBus
import com.evernote.client.tracker.Tracker
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.clipper.ClipperNoteActivity
import com.obnevio.everhub.bean.EverHubPublishCancelEvent
import com.obnevio.everhub.fragment.EverHubNotebookFragment
import com.obnevio.cyrilin.guide.fragment.CyriLinConnectedGuideFragment
import com.obnevio.ralverix.video.RalveRixVideoDialog
import com.obnevio.main.view.MainTabView
import com.obnevio.mindmap.toolbar.ReMarkToolBar
import com.obnevio.paymentNewV2.RenewalActivity
import com.obnevio.peltelio.ai.AiCloseTipDialog
import com.obnevio.peltelio.latex.LatexCommand
import com.obnevio.peltelio.note.LatexDialogRunnable
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager
import com.obnevio.task.task.DateTimePickerActivity
import android.view.View.OnClickListener

// Shared click listener; the action index selects which target handles the click.
class SwitchClickListener(str_o: Any, switchClickListenerField: Int) : OnClickListener {
    /**
     * Both fields are set once, so each instance always routes to the same branch. The index and
     * the target type must match, or the cast in onClick throws.
     */
    val target: Any = str_o
    val action: Int = switchClickListenerField

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val superVipPaymentActivity = (target as SuperVipPaymentActivity)
                val intent = superVipPaymentActivity.intent
                // The activity's own intent is redirected to NewTierCarouselActivity, so the
                // extras this screen was launched with carry over to the new one.
                intent.setClass(superVipPaymentActivity, NewTierCarouselActivity::class.java)
                superVipPaymentActivity.startActivity(intent)
                superVipPaymentActivity.finish()
                // Passing 0 for both animations gives the finish and the switch to the new screen
                // no transition animation.
                superVipPaymentActivity.overridePendingTransition(0, 0)
            }

            1 -> {
                (target as TalkAIActivity).onNewSessionClick(view)
            }

            2 -> {
                ClipperNoteActivity.openClipAssistant(target as ClipperNoteActivity, view)
            }

            3 -> {
                val fragment = target as EverHubNotebookFragment
                // Subscribers receive the publish-cancel event before the hosting activity is
                // finished.
                RxBus.getDefault().post(EverHubPublishCancelEvent())
                fragment.requireActivity().finish()
            }

            4 -> {
                CyriLinConnectedGuideFragment.onCloseClick(
                    target as CyriLinConnectedGuideFragment,
                    view
                )
            }

            5 -> {
                (target as RalveRixVideoDialog).dismiss()
            }

            6 -> {
                (target as MainTabView).hideMenuOverlay()
            }

            7 -> {
                ReMarkToolBar.onToolClick(target as ReMarkToolBar, view)
            }

            8 -> {
                RenewalActivity.onCancelRenewalClicked(target as RenewalActivity, view)
            }

            9 -> {
                (target as AiCloseTipDialog).dismiss()
            }

            10 -> {
                val pelteLioFragment = target as PelteLioFragment
                // Formula blocks need the paywall to be unlocked; otherwise the paywall is shown.
                if (PaywallConfigManager.getInstance().canUseMathBlock()) {
                    // The click is tracked with the fragment's action map only when the math block
                    // is allowed.
                    Tracker.trackEvent(
                        "peltelio",
                        "block_selection",
                        "click_add_formula",
                        pelteLioFragment.createActionMap()
                    )
                    val command = LatexCommand.INSERT
                    // The dialog runnable is posted to the UI thread with the INSERT command and
                    // an empty string.
                    pelteLioFragment.requireActivity()
                        .runOnUiThread(LatexDialogRunnable(pelteLioFragment, command, ""))
                } else {
                    // When the math block is locked, no dialog opens; the paywall receives the
                    // math block's type instead.
                    pelteLioFragment.openPaywall(NoteBlockType.MATH_BLOCK.type)
                }
            }

            else -> {
                (target as DateTimePickerActivity).onBackPressed()
            }
        }
    }
}
